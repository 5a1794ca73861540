/*
 * Shows a message list built from four cursor-backed sections (public chat, open-account
 * application, VIP application, private chats) and opens the matching screen when a row is tapped.
 * initData chains the section adapters into one MergeAdapter and starts four loaders. Each loader
 * queries a content provider for the current room and user, and its result is swapped into the
 * adapter with the same id. Row taps are mapped back to a section by adding up the section row
 * counts in adapter order. Before starting the next screen, they update local database rows or the
 * static chat target held in StudioCacheImp.
 */
package com.prilavia.jinxin.ui.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.ApplicationChatMsgListAdapter;
import com.prilavia.jinxin.adapter.MergeAdapter;
import com.prilavia.jinxin.adapter.PrivateChatMsgListAdapter;
import com.prilavia.jinxin.adapter.PublicChatMsgListAdapter;
import com.prilavia.jinxin.adapter.VIPApplyMsgListAdapter;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.event.ContactsEvent;
import com.prilavia.jinxin.event.MessageResumeEvent;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.ApplicationProvider;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.provider.TradingOrderProvider;
import com.prilavia.jinxin.provider.VIPApplyProvider;
import com.prilavia.jinxin.ui.ChatActivity;
import com.prilavia.jinxin.ui.OpenAccountApplicationActivity;
import com.prilavia.jinxin.ui.VIPApplyActivity;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;

public class MessageFragment extends GenericStudioFragment  implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>{
    private ListView messageListView;
    /**
     * Holds the four section adapters in a fixed order; onItemClick depends on that order to tell
     * which section a position falls in.
     */
    private MergeAdapter mergeAdapter;
    private PublicChatMsgListAdapter publicChatMsgListAdapter;
    private ApplicationChatMsgListAdapter applicationChatMsgListAdapter;
    private VIPApplyMsgListAdapter vipApplyMsgListAdapter;
    private PrivateChatMsgListAdapter privateChatMsgListAdapter;

    /**
     * Loader ids; each one picks a branch in onCreateLoader, onLoadFinished and onLoaderReset, so
     * they must stay distinct.
     */
    private final int GROUP_CHAT_MSG_LOADER_ID = 1;
    private final int PRIVATE_CHAT_MSG_LOADER_ID = 3;
    private final int TRADING_ORDER_MSG_LOADER_ID = 4;
    private final int OPEN_ACCOUNT_APPLICATION_LOADER_ID = 5;
    private final int VIP_APPPLY_LOADER_ID = 6;

    int count = 10;

    /**
     * Takes no arguments, so every instance reads its room and user from the caches when its
     * loaders are created.
     */
    public static  MessageFragment newInstance() {

        MessageFragment myFragment = new MessageFragment();
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.message_frag_layout, container, false);
        // The list view must be assigned before initData runs, because initData sets the merged
        // adapter on it.
        messageListView = (ListView) view.findViewById(R.id.messageListView);
        messageListView.setOnItemClickListener(this);
        initData();
        return view;
    }

    private void initData() {

        // The order of addAdapter calls sets the order of rows in the list: public chat, then
        // application, then VIP, then private chat.
        mergeAdapter = new MergeAdapter();

        publicChatMsgListAdapter = new PublicChatMsgListAdapter(getActivity());
        mergeAdapter.addAdapter(publicChatMsgListAdapter);

        applicationChatMsgListAdapter = new ApplicationChatMsgListAdapter(getActivity());
        mergeAdapter.addAdapter(applicationChatMsgListAdapter);

        vipApplyMsgListAdapter = new VIPApplyMsgListAdapter(getActivity());
        mergeAdapter.addAdapter(vipApplyMsgListAdapter);

        privateChatMsgListAdapter = new PrivateChatMsgListAdapter(getActivity());
        mergeAdapter.addAdapter(privateChatMsgListAdapter);

        messageListView.setAdapter(mergeAdapter);

        // initLoader reuses a loader that already exists under the same id and hands back its last
        // result, so after recreation the adapters are filled again without a new query.
        getLoaderManager().initLoader(OPEN_ACCOUNT_APPLICATION_LOADER_ID, null, this);
        getLoaderManager().initLoader(GROUP_CHAT_MSG_LOADER_ID, null, this);
        getLoaderManager().initLoader(PRIVATE_CHAT_MSG_LOADER_ID, null, this);
        getLoaderManager().initLoader(VIP_APPPLY_LOADER_ID, null, this);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        MessageResumeEvent action = new MessageResumeEvent();
        // Posts a MessageResumeEvent through the inherited post method every time the fragment
        // comes back to the foreground.
        MessageFragment.this.post(action);
    }

    public void onEventMainThread(EnterRoomResponse action) {
        if (action.id == 1001) {
            int result = action.result;
        }
    }


    /**
     * Redraws the private chat rows when contacts change; the null check covers events that arrive
     * before onCreateView has built the adapters.
     */
    public void onEventMainThread(ContactsEvent action) {
        if (privateChatMsgListAdapter != null) {
            privateChatMsgListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Redraws the private chat rows on content changes, with callbacks delivered through the
     * fragment's handler.
     */
    private class ContactsObserverP extends ContentObserver {

        public ContactsObserverP() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (privateChatMsgListAdapter != null) {
                privateChatMsgListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Created in a field initializer, so it exists before any ContactsObserverP constructor reads
     * it.
     */
    private Handler handler = new Handler();

    @Override
    public void onClick(View v) {

    }

    @Override
    public void imServiceHelperCallback(ResultData result) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Stays null for an id that matches no branch.
        Loader<Cursor> loader = null;


        if (id == GROUP_CHAT_MSG_LOADER_ID) {
            // Public chat rows are the messages of the current room and user whose _targetGid is 2
            // and _withUid is 0; gotoPublicChat uses the same group id 2.
            String select = "_roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ?";
            String[] groupSelectionArgs = { String.valueOf(StudioCacheImp.instance().getRoomId()),
                    String.valueOf(UserCacheImp.instance().getUserId()), String.valueOf(2), String.valueOf(0) };
            loader = new CursorLoader(getActivity(), ChatMessageProvider.CONTENT_URI, CHAT_MSG_PROJECTION_FROM, select, groupSelectionArgs, null);

        } else if (id == PRIVATE_CHAT_MSG_LOADER_ID) {
            // Private chat rows are messages with _targetGid 0, newest first by _messageTime.
            String select = "_roomId = ? AND _userId = ? AND _targetGid = ?";
            String[] privateSelectionArgs = { String.valueOf(StudioCacheImp.instance().getRoomId()),
                    String.valueOf(UserCacheImp.instance().getUserId()), String.valueOf(0) };
            loader = new CursorLoader(getActivity(), ChatMessageProvider.CONTENT_URI, CHAT_MSG_PROJECTION_FROM, select, privateSelectionArgs, "_messageTime desc ");
        } else if (id == TRADING_ORDER_MSG_LOADER_ID) {
            String selection = "_roomId = ? AND _userId = ?";
            String[] selectionArgs = {String.valueOf(StudioCacheImp.instance().getRoomId()),
                    String.valueOf(UserCacheImp.instance().getUserId())};
            loader = new CursorLoader(getActivity(), TradingOrderProvider.CONTENT_LIMIT_URI, TRADING_ORDER_MSG_PROJECTION_FROM, selection, selectionArgs, null);
        } else if (id == OPEN_ACCOUNT_APPLICATION_LOADER_ID) {
            // String concatenation with "" turns the ids into the same strings as String.valueOf
            // in the branches above.
            String selection = "_roomId=? AND _userId=? ";
            String[] selectionArgs = { StudioCacheImp.instance().getRoomId()+"",
                    UserCacheImp.instance().getUserId() + "" };
            // The LIMIT clause rides in the sort order, so the provider returns at most one row:
            // the application with the highest _application_id.
            String sortOrder = "_application_id DESC  limit 1 ";
            loader = new CursorLoader(this.getActivity(), ApplicationProvider.CONTENT_URI, APPLICATION_MSG_PROJECTION_FROM,
                    selection, selectionArgs, sortOrder);
        } else if (id == VIP_APPPLY_LOADER_ID) {
            String selection = "_userId=? AND _roomId=?";
            String[] selectionArgs = { UserCacheImp.instance().getUserId() + "",StudioCacheImp.instance().getRoomId() + "" };
            // Same one-row trick as the application loader: only the VIP application with the
            // highest _vipId comes back.
            String sortOrder = "_vipId DESC  limit 1 ";
            loader = new CursorLoader(this.getActivity(), VIPApplyProvider.CONTENT_URI, VIP_MSG_PROJECTION_FROM,
                    selection, selectionArgs, sortOrder);
        }

        return loader;
    }

    private final String[] CHAT_MSG_PROJECTION_FROM = { "_id",
            "_withUid", "_message", "_property",
            "_messageTime", "_unreadMsgCount" };

    /**
     * Correlated subquery that counts trading orders with _deliveryStatus 1 for the same room and
     * user as the outer row; it refers to the outer table as main_query, so it only resolves when
     * the provider gives its query that alias.
     */
    private final String unreadMsgCount = "SELECT COUNT(_id) FROM trading_order inner_query WHERE inner_query._roomId = main_query._roomId AND inner_query._userId = main_query._userId AND _deliveryStatus = 1";

    private final String[] TRADING_ORDER_MSG_PROJECTION_FROM = { "_id",
            "_billId", "_name",
            "_type", "_jc",
            "_time", "(" + unreadMsgCount + ") AS unreadMsgCount" };

    /**
     * Counts open_account rows whose _unReadCount is 1 for the outer row's room and user, so each
     * returned row carries the number of unread applications as unreadMsgCount.
     */
    private final String applicationUnreadMsgCount = "SELECT COUNT(_unReadCount) FROM open_account inner_query WHERE _unReadCount = 1 AND inner_query._roomId = main_query._roomId AND inner_query._userId=  main_query._userId";

    private final String[] APPLICATION_MSG_PROJECTION_FROM = { "_id",
            "_application_id",
            "_name", "_op_time",
            "_phone",
            "(" + applicationUnreadMsgCount + ") AS unreadMsgCount" };


    /**
     * Counts vipTable rows whose _unreadStatus is 1 for the outer row's room and user, exposed as
     * unreadMsgCount.
     */
    private final String vipApplyUnreadCount = "SELECT COUNT(_unreadStatus) FROM vipTable inner_query WHERE _unreadStatus=1 AND inner_query._roomId = main_query._roomId AND inner_query._userId=  main_query._userId";

    private final String[] VIP_MSG_PROJECTION_FROM = { "_id", "_vipId", "_applyTime", "_user_id", "(" + vipApplyUnreadCount + ") AS unreadMsgCount" };

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader id tells which section the new cursor belongs to; swapCursor hands the cursor
        // to that section's adapter.
        int id = loader.getId();
        if (id == GROUP_CHAT_MSG_LOADER_ID) {
            publicChatMsgListAdapter.swapCursor(data);
        } else if (id == PRIVATE_CHAT_MSG_LOADER_ID) {
            privateChatMsgListAdapter.swapCursor(data);
        } else if (id == TRADING_ORDER_MSG_LOADER_ID) {

        } else if(id == OPEN_ACCOUNT_APPLICATION_LOADER_ID) {
            applicationChatMsgListAdapter.swapCursor(data);

        } else if(id == VIP_APPPLY_LOADER_ID){
            vipApplyMsgListAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swapping in null makes each adapter let go of its cursor when the loader resets.
        int id = loader.getId();
        if (id == GROUP_CHAT_MSG_LOADER_ID) {
            publicChatMsgListAdapter.swapCursor(null);
        } else if (id == PRIVATE_CHAT_MSG_LOADER_ID) {
            privateChatMsgListAdapter.swapCursor(null);
        } else if (id == TRADING_ORDER_MSG_LOADER_ID) {

        } else if(id == OPEN_ACCOUNT_APPLICATION_LOADER_ID) {
            applicationChatMsgListAdapter.swapCursor(null);
        } else if(id == VIP_APPPLY_LOADER_ID) {
            vipApplyMsgListAdapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int roleId = UserPermissionCacheImp.instance().getRoleId(getActivity());
        // Running totals of rows, used as section bounds. For example, with 1 public row, 1
        // application row, 1 VIP row and 3 private rows, publicEnd is 1, applicationEnd 2 and
        // vipEnd 3, so position 4 falls in the private section.
        int publicEnd = publicChatMsgListAdapter.getCount();
        int applicationEnd = publicEnd + applicationChatMsgListAdapter.getCount();
        int vipEnd = applicationEnd + vipApplyMsgListAdapter.getCount();
        switch (roleId) {
            case 30:
            case 50:
            case 200:

                // The section of a row is found from the row counts of the sections before it,
                // in the order the adapters are added in initData.
                if(position < publicEnd) {
                    gotoPublicChat();
                } else if(position < applicationEnd) {
                    if (applicationChatMsgListAdapter != null && applicationChatMsgListAdapter.getCount() > 0) {
                        // The merged adapter's item for this position is cast to a Cursor and read
                        // in gotoOpenApplication.
                        final Cursor cursor = (Cursor) ((Adapter) parent.getAdapter()).getItem(position);
                        gotoOpenApplication(cursor);
                    }
                } else if(position < vipEnd){
                    // A position in [applicationEnd, vipEnd) belongs to the VIP section.
                    final Cursor cursor = (Cursor) ((Adapter) parent.getAdapter()).getItem(position);
                    gotoVIPApply(cursor);
                } else {
                    // Any position at or past vipEnd is a private chat row, and its cursor
                    // supplies the peer id.
                    final Cursor cursor = (Cursor) ((Adapter) parent.getAdapter()).getItem(position);
                    gotoPrivateChat(cursor);
                }

                break;
            // Roles other than 30, 50 and 200 open the public chat row and private chat rows;
            // rows of the application and VIP sections are ignored.
            default:
                if (position < publicEnd) {
                    gotoPublicChat();
                } else if (position >= vipEnd) {
                    final Cursor cursor = (Cursor) ((Adapter) parent.getAdapter()).getItem(position);
                    gotoPrivateChat(cursor);
                }
                break;
        }


    }

    private void gotoOpenApplication(Cursor cursor){
        if (applicationChatMsgListAdapter != null && applicationChatMsgListAdapter.getCount() > 0) {
            // Returns quietly when the cursor has no _application_id column, so getLong is never
            // called with index -1.
            if(cursor.getColumnIndex("_application_id") == -1){
                return;
            }
            long applicationId = cursor.getLong(cursor.getColumnIndex("_application_id"));
            // An id of 0 is treated as having no application: a toast is shown and nothing else
            // happens.
            if(applicationId == 0){
               JinXinToast.showToast(getActivity(), R.string.no_application, 2500);
            } else {
                // Removes the rows with _application_id 0 and marks the user's applications in
                // this room as read before the application screen starts.
                deleteApplication();

                DBManager.instance().updateOpenAccountApplicationUnreadToRead(getActivity(), StudioCacheImp.instance().getRoomId(), UserCacheImp.instance().getUserId());

                UICommon.INSTANCE.showActivity(getActivity(), OpenAccountApplicationActivity.class);

            }
        }
    }

    private void gotoVIPApply(Cursor cursor){
        if (vipApplyMsgListAdapter != null && vipApplyMsgListAdapter.getCount() > 0) {
            // Same guard as gotoOpenApplication: with no _vipId column there is nothing to read,
            // so the tap is ignored.
            if(cursor.getColumnIndex("_vipId") == -1) {
                return;
            }

            int vipId = cursor.getInt(cursor.getColumnIndex("_vipId"));
            // A _vipId of 0 shows the no-VIP-application toast instead of opening the screen.
            if(vipId == 0) {
                JinXinToast.showToast(getActivity(), R.string.no_vipApply, 2500);
            } else {

                // Clears data through DBManager and marks this user's VIP applications in the room
                // as read, both with the application context, then opens VIPApplyActivity.
                DBManager.instance().deleteVIPApplyUselessData(getActivity().getApplicationContext(),  UserCacheImp.instance().getUserId(), StudioCacheImp.instance().getRoomId());
                DBManager.instance().updateUnreadVIPApplyToRead(getActivity().getApplicationContext(), UserCacheImp.instance().getUserId(), StudioCacheImp.instance().getRoomId());
                UICommon.INSTANCE.showActivity(getActivity(), VIPApplyActivity.class);

            }
        }
    }

    /**
     * 删除当前房间和用户下 _application_id 为 0 的本地开户申请记录。
     */
    private void deleteApplication() {
        String selection = "_roomId=? AND _userId=? AND _application_id=? ";
        String[] selectionArgs = { StudioCacheImp.instance().getRoomId()+"",
                UserCacheImp.instance().getUserId() + "", "0" };
        getActivity().getContentResolver().delete(ApplicationProvider.CONTENT_URI, selection, selectionArgs);
    }

    private void gotoPrivateChat(Cursor cursor) {
        Bundle bundle = new Bundle();
        // The row's _withUid is the private chat peer; it goes into the bundle with chatTarget 0
        // to mark a one-to-one chat.
        long modelId = cursor.getLong(cursor.getColumnIndex("_withUid"));
        bundle.putLong("chatTarget", 0L);
        bundle.putLong("chatWithUid",modelId);

        // The static fields in StudioCacheImp are set before the chat activity starts, so code
        // reading them sees the new target.
        StudioCacheImp.targetGid = 0L;
        StudioCacheImp.withUid = modelId;
        UICommon.INSTANCE.showActivity(getActivity(), ChatActivity.class, bundle);

        // Asks for that peer's message history with group 0 and type 0.
        getMsgContent(modelId,0L,0);
    }

    private void gotoPublicChat() {
        Bundle bundle = new Bundle();
        // The public chat uses group 2 and peer 0, the same values the public chat loader filters
        // on.
        bundle.putLong("chatTarget", 2L);
        bundle.putLong("chatWithUid",0);

        StudioCacheImp.targetGid = 2L;
        UICommon.INSTANCE.showActivity(getActivity(), ChatActivity.class, bundle);

        // Requests history for group 2 with no peer.
        getMsgContent(0,2L,0);

    }

    private void getMsgContent(long userId,long targetGid,int type) {

        // No request is made while MSGManager.appService is null; any exception from the request
        // is caught and dropped, so the chat screen already started is left as it is.
        if (MSGManager.appService != null) {
            try {
                MSGManager.instance().getIMManager(getActivity())
                        .histroyTextChatGetRequest(0, userId, targetGid, type, 15);
            } catch (Exception e) {
            }
        }
    }


}
