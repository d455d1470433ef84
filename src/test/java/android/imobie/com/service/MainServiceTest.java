package android.imobie.com.service;

import static org.junit.Assert.assertEquals;

import android.imobie.com.SocketTestBase;

import org.junit.Test;

public class MainServiceTest extends SocketTestBase {

    @Test
    public void answersARequestOnThePortItWasStartedWith() throws Exception {
        Reply reply = call("ringtone", "QUERY");
        assertEquals(0, reply.flag);
        assertEquals(4, reply.data.length);
        assertEquals("0003", reply.text());
    }
}
