/*
 * Serializable client record with name, email and password, read-only through getters; EXTRA_KEY,
 * the class name, serves as an intent extra key.
 */
package br.com.wellaren.cluberlibrary.classe;

import java.io.Serializable;

public class Cliente implements Serializable {
    public static final String EXTRA_KEY = Cliente.class.getName();

    private String ClienteNome;
    private String Email;
    private String Senha;

    public String getClienteNome() {
        return ClienteNome;
    }

    public String getEmail() {
        return Email;
    }

    public String getSenha() {
        return Senha;
    }
}
