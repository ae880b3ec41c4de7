package nortenix.dilf.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import nortenix.dilf.TestBackend;
import nortenix.dilf.data.remote.interactor.GuestInteractor;
import nortenix.dilf.domain.event.DeviceRegisterEvent;
import nortenix.dilf.domain.event.ErrorEvent;
import nortenix.dilf.domain.request.DeviceRegisterRequest;
import nortenix.dilf.util.RxBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class GuestInteractorTest {
    private final server.Backend backend = TestBackend.start();
    private final List<Object> events = new ArrayList<>();
    private final List<Subscription> subscriptions = new ArrayList<>();

    @Before
    public void listen() {
        subscriptions.add(RxBus.INSTANCE.listen(DeviceRegisterEvent.class).subscribe(events::add));
        subscriptions.add(RxBus.INSTANCE.listen(ErrorEvent.class).subscribe(events::add));
    }

    @After
    public void stop() {
        subscriptions.forEach(Subscription::unsubscribe);
    }

    @Test
    public void deviceRegisterPublishesTheStoredToken() {
        GuestInteractor.INSTANCE.deviceRegister(new DeviceRegisterRequest("en", "android", "1.0.2"));
        TestBackend.await(() -> !events.isEmpty());
        String token = ((DeviceRegisterEvent) events.get(0)).getToken();
        synchronized (backend.store()) {
            assertTrue(backend.store().devices.containsKey(token));
        }
    }

    @Test
    public void refusedDeviceRegisterPublishesTheBackendMessage() {
        GuestInteractor.INSTANCE.deviceRegister(new DeviceRegisterRequest("en", "", "1.0.2"));
        TestBackend.await(() -> !events.isEmpty());
        assertEquals("Unsupported device type", ((ErrorEvent) events.get(0)).getErrorMessage());
    }
}
