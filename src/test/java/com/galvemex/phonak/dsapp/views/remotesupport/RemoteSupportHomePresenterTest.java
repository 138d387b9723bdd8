/*
 * Checks that the remote support home presenter tells its view when the internet connection is
 * lost or found, and that it stops telling it once destroyed. A fixture supplies the Robolectric
 * context. setOnline swaps the shadow ConnectivityManager's active network and broadcasts the
 * connectivity change action. The view records each call in order in a list, and the test polls
 * with await until the expected number of entries has arrived.
 */
package com.galvemex.phonak.dsapp.views.remotesupport;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvemex.distancesupport.DistanceSupportFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteSupportHomePresenterTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) fixture.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi NetworkInfo; offline means no active network at all
        // (null).
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Changing the shadow alone notifies nobody; the broadcast is what lets a listener see the
        // new state.
        fixture.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void offlineNoticeFollowsTheInternetConnection() {
        List<String> shown = new ArrayList<>();
        setOnline(false);
        RemoteSupportHomePresenter presenter = new RemoteSupportHomePresenter(new RemoteSupportHomeContract.View() {
            @Override
            public void showOffline() {
                shown.add("offline");
            }

            @Override
            public void showOnline() {
                shown.add("online");
            }
        });
        // setOnline(false) ran before the presenter existed, so this first offline entry is
        // expected from the presenter's start rather than from a later broadcast.
        await(() -> shown.size() == 1);
        setOnline(true);
        await(() -> shown.size() == 2);
        assertEquals(List.of("offline", "online"), shown);

        // Once destroyed, the presenter must ignore further changes, so the offline broadcast
        // below must leave the list at its two earlier entries.
        presenter.destroyPresenter();
        setOnline(false);
        await(() -> true);
        assertEquals(2, shown.size());
    }
}
