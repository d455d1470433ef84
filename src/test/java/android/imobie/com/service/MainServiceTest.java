package android.imobie.com.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.imobie.com.SocketTestBase;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainServiceTest extends SocketTestBase {

    @Test
    public void answersARequestOnThePortItWasStartedWith() throws Exception {
        Reply reply = call("ringtone", "QUERY");
        assertEquals(0, reply.flag);
        assertEquals(4, reply.data.length);
        assertEquals("0003", reply.text());
    }

    @Test
    public void aStartWithoutIntentLeavesTheServerToTheNextStart() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MainService service = Robolectric.buildService(MainService.class).create().get();
        service.onStartCommand(null, 0, 1);
        service.onStartCommand(new Intent().putExtra("port", port), 0, 2);
        assertEquals("0003", call("ringtone", "QUERY").text());
    }
}
