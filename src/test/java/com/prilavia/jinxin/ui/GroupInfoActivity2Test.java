/*
 * Logs the owner in through RoomSession, opens GroupInfoActivity2 and presses its create button.
 * It then waits for the store's room count to grow by one and checks the newest room's owner.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.Store;

/** The create-group screen sends mcroom/saveRooms, and the server keeps a room of the user. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivity2Test {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    @Test
    public void createGroupMakesARoomOwnedByTheUser() throws Exception {
        final UserBean owner = RoomSession.login(RoomSession.OWNER, RoomSession.OWNER_PWD);
        // Taken before the click, so the wait below detects exactly one new room.
        final int before = Store.get().rooms().size();
        GroupInfoActivity2 screen = Robolectric.buildActivity(GroupInfoActivity2.class).setup().get();

        screen.findViewById(R.id.creategroupButton).performClick();
        RoomSession.idleUntil(() -> Store.get().rooms().size() == before + 1);
        List<Store.Room> rooms = Store.get().rooms();
        // The new room is expected at the end of the store's list.
        assertEquals(owner.getId(), rooms.get(rooms.size() - 1).ownerId);
    }
}
