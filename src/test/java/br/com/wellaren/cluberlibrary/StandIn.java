package br.com.wellaren.cluberlibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.wellaren.cluberlibrary.network.VolleyController;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import stubs.StandInWebService;

/** Test helpers: the stand-in web service with its seed data, and waiting for Volley's answers. */
public final class StandIn {

    private StandIn() {
    }

    /** A fresh stand-in on both ports of AppConfig.Defaults, and a fresh VolleyController. */
    public static StandInWebService start() throws Exception {
        System.clearProperty("cluber.server.url");
        ReflectionHelpers.setStaticField(VolleyController.class, "mInstance", null);
        StandInWebService service = new StandInWebService(Paths.get("stubs/dados.json"));
        service.start(StandInWebService.PORT, StandInWebService.PORT_BACKUP);
        return service;
    }

    /** Runs the main looper, where Volley delivers, until done (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
