/*
 * Shows the signed-in user's list of conversations, one row per conversation, loaded page by page
 * from the server into an endless list and reloaded on swipe, on resume and when a push message
 * arrives. connect asks for the next page using the list view's position and page size, parseData
 * turns the JSON reply into Message objects appended to messageArrayList, and the list adapter
 * draws each row. Tapping a row goes through startMessenger, which opens a group chat or a
 * one-to-one chat. A horizontal strip of live group channels is filled separately:
 * refreshLiveChannels fetches it over the socket and setUpStatusMsg draws it. Admin accounts also
 * get a delete control per row that calls deleteMsg.
 */
package com.norvivia.newlms.Messenger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Socket.LiveMessage;
import com.norvivia.newlms.Objects.Socket.SocketConnection;
import com.norvivia.newlms.Objects.Socket.SocketParamsCreator;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends ManagedActivity {


    /**
     * Drives paging: its position and data count become request parameters in connect, and the
     * load-more action installed in onResume calls connect.
     */
    EndlessListView listView;
    /**
     * Shared by the row adapter and the list view's loading callbacks; parseData appends to it and
     * deleteMsg removes from it, both from network callbacks.
     */
    final ArrayList<Message> messageArrayList = new ArrayList<>();
    /**
     * Filled only by refreshLiveChannels, which clears it first, and read by the live-channel
     * adapter.
     */
    final ArrayList<Group> groupArrayList = new ArrayList<>();
    DynamicListAdapter dynamicListAdapter;
    /**
     * Stays null until the first live-channel reply reaches setUpStatusMsg, which creates it once
     * and reuses it afterwards.
     */
    DynamicRecyclerAdapter liveChannelRecycler;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        listView   =  findViewById(R.id.ListView10);
        setTitle("Messenger");

        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // The spinner started here is stopped in connect's success or error listener.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            playsound(R.raw.pull_to_refresh_fast);
            listView.refreshList();
        });
        // Each row is read from messageArrayList by pos rather than from obj, so the adapter and
        // the list must stay in step.
        dynamicListAdapter = new DynamicListAdapter(messageArrayList,Messages.this) {
            @Override
            public View setUpView(View convertView,  Object obj ,final int pos) {

                AutoLinkTextView comment  =   convertView.findViewById(R.id.comment);
                comment.setDisableClicks(true);
                TextView sendername   =   convertView.findViewById(R.id.senderName);
                TextView counter   =   convertView.findViewById(R.id.counter);

                TextView time   =   convertView.findViewById(R.id.sender_time);
                CircleImageView img   =   convertView.findViewById(R.id.senderImage);


                final Message message = messageArrayList.get(pos);

                // The unread text is shown as received, but the badge only appears when it parses
                // above zero: "3" shows it, "0" hides it.
                counter.setText(message.getUnreadCount());
                convertView.findViewById(R.id.counter_layout).setVisibility(Global.getIntegerValue(message.getUnreadCount()) > 0? View.VISIBLE : View.GONE);
                convertView.findViewById(R.id.livebtn).setVisibility(!message.isGroupLive()? View.GONE : View.VISIBLE);


                // A message that is unread and not sent by me is drawn in black, and any other
                // message in gray.
                if (message.isRead() == false && !message.isMine(getMyAccountSingleton().getId())){

                    sendername.setTextColor(getRealColor(R.color.black));
                    comment.setTextColor(getRealColor(R.color.black));

                }else{
                    sendername.setTextColor(getRealColor(R.color.caldroid_middle_gray));
                    comment.setTextColor(getRealColor(R.color.caldroid_middle_gray));
                }

                // Overrides the colour above, so a conversation still goes black when its last
                // message is read but its unread count is, say, "2".
                if (Global.getIntegerValue(message.getUnreadCount()) > 0){

                    sendername.setTextColor(getRealColor(R.color.black));
                    comment.setTextColor(getRealColor(R.color.black));
                }

                time.setText(Global.formatDate(message.getDate()));

                comment.setText(fromHtml(Global.createNewLine(message.getMessagePreview())));

                sendername.setText(message.getUser().getFullName());

                // type 1 marks a message from the school itself
                if (message.getType() == 1){
                    // Type 1 rows show the current school's name in place of the sender's name.
                    sendername.setText(getCurrentSchoolSingleton().getName());
                }


                LinearLayout del_lay = convertView.findViewById(R.id.del_lay);
                del_lay.setOnClickListener((v) -> {

                    deleteMsg(message.getId());
                });
                // The comparison ignores case, so "admin" also keeps the delete control.
                if(!getMyAccountSingleton().getType().equalsIgnoreCase("ADMIN")){ //DELETE BUTTON ONLY FOR ADMINS
                    del_lay.setVisibility(View.GONE);
                }

                // School and server messages get the bundled logo, and all other rows load the
                // other party's picture with a default user image as placeholder.
                if (message.getType() == 1 || message.getIsServer() ){

                    img.setImageResource(R.drawable.def_logo);

                }else{

    						global.loadWebImageWithPlaceholder(img, message.getUser().getImageUrl(),Messages.this,R.drawable.user);

                }

                // The row, the comment text (whose auto-link clicks are disabled above) and the
                // parent container all open the same conversation, so a tap anywhere on the row
                // leads to it.
                convertView.setOnClickListener((v)->{

                    startMessenger(message);

                });

                comment.setOnClickListener((v)->{

                    startMessenger(message);

                });

                convertView.findViewById(R.id.parent).setOnClickListener((v)->{
                    startMessenger(message);
                });

                return convertView;
            }

            // Every row uses the same layout, and isFiltered returning false means no row is ever
            // filtered out.
            @Override
            public int getView(int position,  Object obj) {
                return R.layout.message_item;
            }

            @Override
            public boolean isFiltered(Object ob, String constrain) {
                return false;
            }
        };

        listView.setAdapter(dynamicListAdapter);

        mSwipeRefreshLayout.setNestedScrollingEnabled(true);


    }

    /**
     * For one-to-one rows, message.getUser() is the other party as oriented by parseData.
     * Conversations involving the account with id "1" are handled apart when the viewer is an app
     * manager. Any exception thrown here ends the method without opening anything.
     */
    private void startMessenger(Message message){

        try {
            if (message.getIsGroup()){

                // The group is fetched first and its own startMessenger opens the chat when the
                // callback arrives.
                new ActionUtil(Messages.this).getGroup(message.getGroupID(),(ob)->{
                    Group group = (Group) ob;
                    group.startMessenger(Messages.this);
                },false,true,true,false);

            }else{
                Log.d("Messages", message.getUser().getId() + ">>>" + message.getSenderId() + ">>" + message.getCounterPart().getId());
                // user id "1" is the admin account
                if (message.getUser().getId().equalsIgnoreCase("1") && getMyAccountSingleton().isAppManager()){

                    if (message.getCounterPart().getId().equalsIgnoreCase(getMyAccountSingleton().getId())){

                        User user  =   message.getUser();
                        Intent intent = new Intent(Messages.this, P2PMessenger.class);
                        intent.putExtra ("userid", user.getId());
                        intent.putExtra ("sender_id", message.getSenderId());
                        intent.putExtra ("photo", user.getImage());
                        intent.putExtra ("username",  user.getFullName());
                        intent.putExtra ("server",  message.getIsServer());
                        startActivity(intent);

                    }else{
                        // Otherwise an app manager is viewing someone else's conversation with the
                        // admin: the sender's profile loads first, then the admin's, and only then
                        // is sendMessage called with both.
                        new ActionUtil(Messages.this).getUser(message.getSenderId(), "Loading user profile", (ob) -> {
                            User user = (User) ob;
                            new ActionUtil(Messages.this).getUser("1", "Loading admin profile", (ob2) -> {
                                user.sendMessage(Messages.this, "", (User) ob2);
                            }, false);
                        }, false);
                    }



                }
                else if (message.getCounterPart().getId().equalsIgnoreCase("1") && getMyAccountSingleton().isAppManager()){

                    // Mirror of the branch above for when the counterpart is the admin account: it
                    // opens directly when the displayed user is me, and otherwise loads that user
                    // and the admin in turn.
                    if (message.getUser().getId().equalsIgnoreCase(getMyAccountSingleton().getId())){

                        User user  =   message.getUser();
                        Intent intent = new Intent(Messages.this, P2PMessenger.class);
                        intent.putExtra ("userid", user.getId());
                        intent.putExtra ("sender_id", message.getSenderId());
                        intent.putExtra ("photo", user.getImage());
                        intent.putExtra ("username",  user.getFullName());
                        intent.putExtra ("server",  message.getIsServer());
                        startActivity(intent);

                    }else{
                        new ActionUtil(Messages.this).getUser(message.getUser().getId(), "Loading user profile", (ob) -> {
                            User user = (User) ob;
                            new ActionUtil(Messages.this).getUser("1", "Loading admin profile", (ob2) -> {
                                user.sendMessage(Messages.this, "", (User) ob2);
                            }, false);
                        }, false);
                    }



                }else{

                    // Only type 0 conversations open here; type 1 rows, the school's messages and
                    // the welcome placeholder among them, do nothing on tap.
                    if (message.getType() == 0){

                        User user  =   message.getUser();
                        Intent intent = new Intent(Messages.this, P2PMessenger.class);
                        intent.putExtra ("userid", user.getId());
                        intent.putExtra ("sender_id", message.getSenderId());
                        intent.putExtra ("photo", user.getImage());
                        intent.putExtra ("username",  user.getFullName());
                        intent.putExtra ("server",  message.getIsServer());
                        startActivity(intent);

                    }
                }
            }
        }catch (Exception e){
        }

    }



    /**
     * Asks the server for the next page. position and maximum come from the list view, so the
     * reply continues the list where it stopped.
     */
    void connect(){

        InternetReader connector = new InternetReader(getInstance());
        connector.setUrl("schoolfunctions.php?readmsg=true");
        connector.addParams("myid", getMyAccountSingleton().getId());
        connector.addParams("school_id", getCurrentSchoolSingleton().getId());
        connector.addParams("position", listView.getPosition());
        connector.addParams("maximum", listView.getDataCount());

        connector.setOnInternetCompleteListener((s) -> {

            // parseData is wrapped by notifyLoadingStarted and onLoadingComplete so the list view
            // can tell how many rows the page added.
            listView.notifyLoadingStarted(messageArrayList);
            mSwipeRefreshLayout.setRefreshing(false);
            parseData(s);
            listView.onLoadingComplete(messageArrayList);

        });
        connector.setProgressMessage("Deleting message. Please wait");
        connector.setShowProgress(false);
        connector.setOnErrorListener(( d) -> {
            toast("Could not connect.");
            // Lets the list view show its loading-error state in place of a finished page.
            listView.showLoadingError();
            mSwipeRefreshLayout.setRefreshing(false);
        });
        connector.start();
    }

    /**
     * The row is removed only after the server responds, and the response text is shown as the
     * alert. The row is found by its id, since the list may have been reloaded meanwhile.
     */
    void deleteMsg(String id){

        InternetReader connector = new InternetReader(getInstance());
        connector.setUrl("schoolfunctions.php?delmsg=true");
        connector.addParams("id", id);
        connector.setOnInternetCompleteListener((s) -> {

            // The i-- after remove keeps the index on the element that shifted into slot i, so
            // repeats of the id are all removed. With ids [a, b, b, c] and id b, the first b goes
            // at i=1, i drops back to 0, and the loop checks slot 1 again and removes the second
            // b.
            for (int i = 0; i < messageArrayList.size(); i++) {
                if (id.equals(messageArrayList.get(i).getId())) messageArrayList.remove(i--);
            }
            dynamicListAdapter.notifyDataSetChanged();
            showAlert(s);
        });
        connector.setProgressMessage("Deleting message. Please wait");
        // Unlike page loads, a delete shows a blocking progress message while the request runs.
        connector.setShowProgress(true);
        connector.setOnErrorListener(( d) -> {
            toast("Could not connect.");
        });
        connector.start();
    }


    /**
     * Appends one Message per element of the reply array. The fields read without their own try
     * block are required: a missing one throws JSONException, which ends the loop, but rows added
     * before it stay in the list.
     */
    void parseData(String data){
        JSONArray ary;
        Message message   =  new Message();
        try {
            ary = new JSONArray(data);
            for (int i =0; i < ary.length(); i++){
                message =  new Message();
                JSONObject obj = ary.getJSONObject(i);

                String msgCom   =   "";
                try {
                    new MyBase64();
                    // The text arrives base64-encoded and is decoded with the platform's default
                    // charset; a missing key or bad input leaves the text empty.
                    msgCom = new String(MyBase64.decode(obj.getString("message")));
                }catch (Exception e){
                }

                message.setMessage(msgCom);


                message.setId(obj.getString("id"));
                message.setStatus(obj.getString("status"));
                message.setIsGroup(Global.toBoolean(obj.getString("isgroup")));
                message.setGroupID(obj.getString("group_id"));
                message.setUnreadCount(obj.getString("unread"));
                message.setDate(obj.getString("date"));
                message.setIsServer(Global.toBoolean(obj.getString("isserver")));

                try {
                    // The live flag is optional, so an element without islive still becomes a row.
                    message.setGroupLive(Global.toBoolean(obj.getString("islive")));
                }catch (Exception e){}

                // If any sender or user field is missing, the message is still added but without a
                // user or counterpart.
                try{

                    User user  =   new User();
                    user.setId(obj.getString("senderid"));
                    message.setSenderId(obj.getString("senderid"));

                    // sender id "0" is the school itself
                    if (user.getId().equalsIgnoreCase("0")){
                        message.setType(1);
                    }else{
                        message.setType(0);
                    }

                    user.setImage(obj.getString("senderimage"));
                    user.setFirstName(obj.getString("sendername"));


                    User counterPart =  new User();
                    counterPart.setId(obj.getString("userid"));
                    counterPart.setImage(obj.getString("userimage"));
                    counterPart.setFirstName(obj.getString("username"));

                    // Orients the pair so getUser() is the other party. With my id 7, senderid 12
                    // and userid 7, the user is 12 and the counterpart is 7; with senderid 7 and
                    // userid 12, the user is the userid 12 record and the counterpart is the
                    // sender 7.
                    if (counterPart.getId().equalsIgnoreCase(getMyAccountSingleton().getId())){
                        message.setUser(user);
                        message.setCounterPart(counterPart);
                    }else{
                        message.setUser(counterPart);
                        message.setCounterPart(user);
                    }

                }catch (Exception e){

                }

                messageArrayList.add(message);


            }

            dynamicListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
        }

        // Because parseData appends, this runs only while the whole list is still empty, including
        // when the reply is not a JSON array. The welcome row is type 1 so it shows the school's
        // name and logo.
        if (messageArrayList.size() < 1){

            message.setType(1);
            message.setMessage("Welcome to  Messenger. To get started, visit the profile page of the intended recipient and tap the message icon");
            message.setDate(Global.formatDate(Global.getDate()));
            messageArrayList.add(message);
            dynamicListAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The user finder returns a list, and the message is started with its first entry.
        if (id == R.id.sendmessage){

            new ActionUtil(Messages.this).showUserFinder((ob)->{

                ArrayList<User> list = (ArrayList<User>) ob;
                User user   =   list.get(0);
                user.sendMessage(Messages.this);
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The load-more action is set again on each resume. A reload is asked for only when rows
     * already exist.
     */
    @Override
    public void onResume() {

        // Posted to the view's message queue, so setRefreshing runs after the current pass instead
        // of during it.
        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);

        });

        listView.setLoadMoreAction(()->{
            connect();
        });

        if (messageArrayList.size() > 0){

            listView.refreshList();

        }

        refreshLiveChannels();
        super.onResume();
    }

    /**
     * Any exception from the reload is ignored so the superclass handler still runs.
     */
    @Override
    public void onFirebaseMessageReceived(Message message) {
        // reload the list when a push message arrives
        try {
            listView.refreshList();
        }catch (Exception e){

        }
        super.onFirebaseMessageReceived(message);
    }

    /**
     * Sends an ALL_LIVE request with my id. The reply's extra data is read as a JSON array of live
     * groups, each giving id, name, image and live title. A parse failure leaves the groups read
     * so far in place and skips the label and adapter update.
     */
    public void refreshLiveChannels(){

        SocketConnection.getInstance().sendMessage(new SocketParamsCreator().add("type", LiveMessage.ALL_LIVE).add("myid", getMyAccountSingleton().getId()).getParams(), (message)->{
            LiveMessage liveMessage = (LiveMessage) message;
            try {
                groupArrayList.clear();
                JSONArray array = new JSONArray(liveMessage.getExtraData());
                for (int i =0; i < array.length(); i++){
                    JSONObject object = array.getJSONObject(i);
                    Group group = new Group();
                    group.setId(object.getString("gid"));
                    group.setName(object.getString("name"));
                    group.setImage(object.getString("image"));
                    group.setLiveTopic(object.getString("live_title"));
                    groupArrayList.add(group);
                }


                // The "live" label is shown only when at least one live group came back.
                findViewById(R.id.label).setVisibility(groupArrayList.size() > 0 ? View.VISIBLE: View.GONE);
                setUpStatusMsg();

            }catch (Exception e){}


        });
    }


    /**
     * The adapter and layout manager are attached only on the first call; later calls just tell
     * the existing adapter that groupArrayList changed.
     */
    private void setUpStatusMsg() {
        RecyclerView recyclerView   =   findViewById(R.id.cycler);

        if (liveChannelRecycler == null){

            liveChannelRecycler = new DynamicRecyclerAdapter(this, groupArrayList) {

                @Override
                public void getView(int position, Object itemObject, View view) {
                    ImageView img  = view.findViewById(R.id.imageView21);
                    TextView name  = view.findViewById(R.id.name);

                    final Group group   =   (Group) itemObject;

                    // The image URL goes through Image.checkHttp before loading, and a bundled
                    // blurred image is used as placeholder.
                    global.loadWebImage(img,
                            Image.checkHttp(group.getImageUrl()), R.drawable.one_direction_blur,Messages.this);

                    name.setText(group.getName());

                    // Tapping a channel loads the full group and then joins its live session
                    // through listenLive.
                    view.setOnClickListener((vn)->{
                        new ActionUtil(Messages.this).getGroup(group.getId(), (ob)->{
                            Group g  =  (Group) ob;
                            g.listenLive(Messages.this);
                        }, false);
                    });
                }

                @Override
                public int getLayout() {
                    return R.layout.group_item_live;
                }

                @Override
                public boolean isFiltered(Object itemObject, String query) {
                    return false;
                }
            };
            // The adapter's horizontal layout manager makes the live channels scroll sideways
            // above the conversation list.
            recyclerView.setLayoutManager(liveChannelRecycler.getHorizontalLayoutManager());

            recyclerView.setAdapter(liveChannelRecycler);

        }

        liveChannelRecycler.notifyDataSetChanged();

    }


}
