package br.com.wellaren.cluberlibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.wellaren.cluberlibrary.network.VolleyController;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInWebService;

/**
 * Test rule: a fresh stand-in web service with its seed data on both ports of AppConfig.Defaults,
 * and a fresh VolleyController, for each test. Also waits for Volley's answers.
 */
public final class StandIn extends ExternalResource {

    private StandInWebService service;

    @Override
    protected void before() throws Exception {
        System.clearProperty("cluber.server.url");
        ReflectionHelpers.setStaticField(VolleyController.class, "mInstance", null);
        service = new StandInWebService(Paths.get("stubs/dados.json"));
        service.start(StandInWebService.PORT, StandInWebService.PORT_BACKUP);
    }

    @Override
    protected void after() {
        System.clearProperty("cluber.server.url");
        stop();
    }

    /** Stops the stand-in: neither server answers any more. */
    public void stop() {
        service.stop();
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
