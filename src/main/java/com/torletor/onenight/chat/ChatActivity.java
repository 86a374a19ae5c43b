/*
 * Runs a one-to-one chat screen: it shows the message history, appends incoming messages, and
 * sends text, image, file, location and video messages through ChatPresenter. The screen reads the
 * peer id, name, conversation type and an optional UserInfo from the launching Intent.
 * ChatPresenter reports back through the ChatView callbacks, such as onHistoryLoaded, onNewMessage
 * and onSendFailed. Those callbacks change the shared messages list in place and then notify the
 * adapter. Most send actions first pass a gate: the user must be VIP or matched with the peer, or
 * canChat must have been set by checkPeer. Results from the image picker, the image preview, file
 * picking and the map picker all come back through onActivityResult, keyed by request code.
 */
package com.torletor.onenight.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.torletor.onenight.MyApplication;
import com.torletor.onenight.R;
import com.torletor.onenight.chat.video.CameraActivity;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.detail.DetailActivity;
import com.torletor.onenight.ui.setting.MapsActivity;
import com.torletor.onenight.ui.user.LoginActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import io.reactivex.schedulers.Schedulers;
import base.BaseActivity;
import common.ListUtils;
import common.ToastUtil;
import id.zelory.compressor.Compressor;
import app.core.AudioPlayerManager;
import app.core.ChatPresenter;
import app.core.ChatView;
import app.core.FileUtil;
import app.core.MessageUtil;
import app.dialog.InputNameDialog;
import io.reactivex.functions.Consumer;
import app.util.PermissionHelper;
import app.util.TextHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.match.UserListPresenter;
import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;
import app.model.UserInfo;
import app.session.UserSession;
import callback.SuccessCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements ChatView, InputNameDialog.InputNameListener {

    /**
     * Request code given to the reason dialog in showReportReason; onInputResult files a report
     * only when the returned id equals it.
     */
    private static int REQUEST_REASON = 1008;
    private RecyclerView messageList;
    private MessageAdapter messageAdapter;
    /**
     * Messages in display order, oldest first; onHistoryLoaded prepends older pages and
     * onNewMessage appends. It is handed to the adapter in onCreate and then changed in place, so
     * every change must be followed by an adapter notification.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView titleView;
    private TIMConversationType conversationType;
    private String identify;
    private String peerName;
    private ChatPresenter chatManager;
    private UserInfo friend;
    private ChatInput inputPanel;
    private EasyImage imagePicker;
    private UserListPresenter reportHelper;
    private Context context;
    /**
     * Lets a non-VIP, unmatched user send while free chat is on. Only checkPeer sets it, and
     * nothing here sets it back to false.
     */
    private boolean canChat;
    private VoiceSendingView voiceSendingView;

    private Handler handler = new Handler();

    MyApplication myApplication = MyApplication.instance;

    /**
     * Puts the peer name back in the title after the typing indicator. onNewMessage posts it with
     * a 3000 ms delay on the handler.
     */
    private Runnable restoreTitleTask = new Runnable() {
        @Override
        public void run() {
            titleView.setText(peerName);
        }
    };

    /**
     * Every extra is read back by name in onCreate; "type" must be a TIMConversationType, because
     * onCreate casts the serializable extra to it.
     */
    public static void start(Context context, String peerId, String name, TIMConversationType conversationType, UserInfo friend) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("identify", peerId);
        intent.putExtra("type", conversationType);
        intent.putExtra("friend", friend);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is offered to EasyImage first, whatever its request code; the
        // switch below then handles the codes this screen started itself.
        imagePicker.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onMediaFilesPicked(MediaFile[] files, MediaSource source) {
                if (files != null && files.length > 0) {
                    String filePath = files[0].getFile().getPath();
                    // A file without an image extension gets ".jpg" appended, path and file alike.
                    // For example, "/x/IMG_1" becomes "/x/IMG_1.jpg". A path with a known
                    // image extension is left unchanged.
                    if (!filePath.endsWith(".jpg") && !filePath.endsWith(".png") && !filePath.endsWith(".jpeg") && !filePath.endsWith(".gif") && !filePath.endsWith(".bmp")) {
                        filePath = filePath + ".jpg";
                        files[0].getFile().renameTo(new File(filePath));
                    }
                    // A picked image is not sent at once: the preview screen returns under request
                    // code 400, which then calls sendImage.
                    openImagePreview(filePath);
                }
            }

            @Override
            public void onCanceled(MediaSource source) {

            }

            @Override
            public void onImagePickerError(Throwable throwable, MediaSource source) {
                throwable.printStackTrace();
            }
        });

        switch (requestCode) {

            // The chosen file's Uri is turned into a filesystem path, and sendFile applies its
            // size and existence checks.
            case 300:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    String path = FileUtil.getLegacyPath(this, uri);
                    sendFile(path);
                }
                break;
            case 400:
                if (resultCode == RESULT_OK) {
                    // The preview returns the possibly renamed path, plus an "isOri" flag that is
                    // passed on to ImageMessage.
                    boolean ori = data.getBooleanExtra("isOri", false);
                    String path = data.getStringExtra("path");
                    sendImage(path, ori);
                }
                break;

            // 1009 is the request code chooseLocation uses to start the map picker; the picked
            // Address comes back under MapsActivity.EXTRA_ADDRESS.
            case 1009:
                if (data != null) {
                    Address locationData = data.getParcelableExtra(MapsActivity.EXTRA_ADDRESS);
                    if (locationData != null) {
                        sendLocation(locationData);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the picked point with a formatted address text, then a push whose body is the fixed
     * "[Location]" label instead of the address.
     */
    public void sendLocation(Address address) {
        if (address != null) {
            ChatMessage chatMessage = new LocationMessage(address.getLatitude(), address.getLongitude(),
                    TextHelper.formatAddress(address));
            chatManager.sendMessage(chatMessage.getTimMessage());
            chatManager.sendPush(ChatActivity.this, friend, "[Location]");
        }
    }

    /**
     * A null path does nothing; a missing file or one over 10 MiB (10,485,760 bytes) only shows a
     * toast, and anything else is sent as a FileMessage.
     */
    private void sendFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.length() > 1024 * 1024 * 10) {
                Toast.makeText(ChatActivity.this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
            } else {
                ChatMessage chatMessage = new FileMessage(path);
                chatManager.sendMessage(chatMessage.getTimMessage());
            }
        } else {
            Toast.makeText(ChatActivity.this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compresses the image before sending. Files over 10 MiB are refused, and a missing file does
     * nothing at all.
     */
    public void sendImage(final String path, final boolean isOri) {
        File file = new File(path);
        long size = file.length();
        if (file.exists()) {
            if (size > 1024 * 1024 * 10) {
                Toast.makeText(ChatActivity.this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
            } else {

                // The quality drops with file size, and the later check wins. For example, 1.5 MB
                // keeps 70, 2.5 MB gets 50, and 4 MB passes both checks and ends at 30.
                int quality = 70;
                if (size > 1024 * 1024 * 2) {
                    quality = 50;
                }

                if (size > 1024 * 1024 * 3) {
                    quality = 30;
                }

                setLoading(true);
                // Compression runs on the io scheduler and the result is handled on the main
                // thread, so setLoading and the sends below touch views safely. The spinner is
                // cleared on both success and error.
                new Compressor(this).setQuality(quality).compressToFileAsFlowable(new File(path)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {

                        setLoading(false);
                        // An empty or missing output file is reported as "file not exist" rather
                        // than sent.
                        if (file.exists() && file.length() > 0) {
                            ChatMessage chatMessage = new ImageMessage(file.getPath(), isOri);
                            // The offline push text is "<own user name>:[Image]". The separate
                            // sendPush call carries only the "[Image]" label.
                            TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
                            settings.setDescr(UserSession.instance.getUserName() + ":" + "[Image]");
                            chatMessage.getTimMessage().setOfflinePushSettings(settings);
                            chatManager.sendPush(context, friend, "[Image]");
                            chatManager.sendMessage(chatMessage.getTimMessage());
                        } else {
                            Toast.makeText(context, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        setLoading(false);
                        throwable.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Starts the preview for request code 400; its result goes on to sendImage.
     */
    private void openImagePreview(String path) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 400);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Redirects to login and finishes if no user is logged in; the setup below still runs in
        // this call.
        checkLogin();
        // Kept so anonymous callbacks and dialogs can refer to the activity.
        context = this;
        setContentView(R.layout.activity_chat);
        // Keeps the keyboard hidden when the chat opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Toolbar toolbar = findViewById(R.id.chat_title);
        toolbar.setTitle("");
        setupToolbar(toolbar);
        imagePicker = new EasyImage.Builder(this).build();
        reportHelper = new UserListPresenter();
        identify = getIntent().getStringExtra("identify");
        peerName = getIntent().getStringExtra("name");
        friend = getIntent().getParcelableExtra("friend");
        conversationType = (TIMConversationType) getIntent().getSerializableExtra("type");
        chatManager = new ChatPresenter(this, identify, conversationType);
        inputPanel = findViewById(R.id.input_panel);
        inputPanel.setChatView(this);
        messageAdapter = new MessageAdapter(this, chatManager);
        messageAdapter.setMessages(messages);
        progressBar = findViewById(R.id.pb);
        messageList = findViewById(R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        messageList.setAdapter(messageAdapter);
        messageList.setLayoutManager(layoutManager);
        // Tapping the list closes any open input panel. Returning false lets the RecyclerView
        // still handle the touch and scroll.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputPanel.setInputMode(ChatInput.InputMode.NONE);
                }
                return false;
            }
        });

        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Negative dy means the user is scrolling toward older messages. Once the top is
                // reached, it asks for local history older than the first shown message, or passes
                // null when the list is empty.
                if (dy < 0) {
                    boolean atTop = ListUtils.isAtTop(layoutManager);
                    if (atTop) {
                        TIMMessage message = messages.size() > 0 ? messages.get(0).getTimMessage() : null;
                        chatManager.loadLocalMessages(message);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        titleView = findViewById(R.id.tv_title);
        titleView.setText(peerName);

        UserSession session = UserSession.instance;
        // Only sets the user's own avatar when a current user is cached.
        if (session.getCurrentUser() != null) {
            messageAdapter.setSelfAvatarUrl(session.getCurrentUser().getPhotoTinyUrl());
        }

        // A passed UserInfo fills the title and avatar right away. Without one, the peer's IM
        // profile is fetched by id for the name and avatar, and loadUser is asked to look up the
        // UserInfo.
        if (friend != null) {
            showFriendInfo(friend);
            inputPanel.updateSendState(friend.isSendVerified(), friend.isVersionValid(context));
        } else if (identify != null) {
            List<String> users = new ArrayList<>();
            users.add(identify);
            TIMFriendshipManager.getInstance().getUsersProfile(users, false, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String desc) {
                    Log.e("tim", "getUsersProfile failed: " + code + " desc");
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    Log.e("tim", "getUsersProfile succ");
                    // Only the first profile is used, since exactly one id was requested.
                    if(timUserProfiles!=null && timUserProfiles.size() > 0){
                        showProfile(timUserProfiles.get(0));
                    }

                }
            });

            chatManager.loadUser(identify);
        }

        voiceSendingView = findViewById(R.id.voice_sending);
        // The presenter is started only after the adapter and list exist, because its callbacks
        // insert into them.
        chatManager.start();
        messageAdapter.setOnAvatarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar views carry the sender id as a String tag; any other tag is ignored.
                Object tag = v.getTag();
                if (tag != null && tag instanceof String) {
                    String peerId = (String) v.getTag();
                    openDetail(peerId);
                }
            }
        });
        chatManager.markRead();
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter so it delivers no more callbacks to this finished screen.
        super.onDestroy();
        chatManager.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 保存草稿
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Non-empty input is stored as a text draft; empty input saves null. The read mark is
        // refreshed, and any voice playback stops when the screen leaves the foreground.
        if (inputPanel.getText().length() > 0) {
            ChatMessage text = new TextMessage(inputPanel.getText());
            chatManager.saveDraft(text.getTimMessage());
        } else {
            chatManager.saveDraft(null);
        }
        chatManager.markRead();
        AudioPlayerManager.getInstance().stopPlayback();
    }

    @Override
    public void onInputResult(int id, String reason) {
        // Other dialog ids are ignored; friend is used as it stands, so it may still be null if no
        // UserInfo was loaded.
        if (id == REQUEST_REASON) {
            reportHelper.reportUser(friend, reason);
        }
    }

    /**
     * Called with the IM SDK profile when no UserInfo was passed in; it replaces the title and the
     * peer avatar.
     */
    public void showProfile(TIMUserProfile profile) {
        peerName = profile.getNickName();
        titleView.setText(peerName);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(profile.getIdentifier());
            }
        });


        String photoTinyUrl = profile.getFaceUrl();
        //兼容https
        if (myApplication.isConvertHttps() && photoTinyUrl != null && photoTinyUrl.startsWith("http://")) {
            photoTinyUrl = "https" + photoTinyUrl.substring(4);
        }
        messageAdapter.setPeerAvatarUrl(photoTinyUrl);
        // A full refresh, because every incoming bubble shows the peer avatar.
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void sendText() {
        // Same gate as the other send actions: a non-VIP, unmatched user is sent to the VIP screen
        // unless canChat is set.
        if (!UserSession.instance.isVipOrMatched(identify) && !canChat) {
            showVipPrompt();
            return;
        }

        // Only a zero-length input counts as empty here, so whitespace-only text is still sent.
        // The push body is the trimmed text, while the message keeps the text as typed.
        if (!TextUtils.isEmpty(inputPanel.getText())) {
            ChatMessage msg = new TextMessage(inputPanel.getText());
            chatManager.sendMessage(msg.getTimMessage());
            chatManager.sendPush(this, friend, inputPanel.getText().toString().trim());
            inputPanel.setText("");
        } else {
            ToastUtil.showToast(R.string.content_empty);
        }
    }

    public void openDetail(String peerId) {
        Intent intent = new Intent(this, DetailActivity.class);
        // Sends both the cached friend, which may be null, and the explicit id; the tapped avatar
        // may belong to either side.
        intent.putExtra(DetailActivity.friendExtra, friend);
        intent.putExtra(DetailActivity.friendIdExtra, peerId);
        startActivity(intent);

    }

    /**
     * Called for each history message's sender. When free chat is on and the peer has sent at
     * least one message, sending is unlocked for this screen.
     */
    public void checkPeer(String id) {
        MyApplication app = MyApplication.getInstance();
        if (app.isFreeChat()) {
            if (identify != null && identify.equals(id)) {
                canChat = true;
            }
        }
    }

    public void checkLogin() {
        if (!UserSession.instance.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onHistoryLoaded(List<TIMMessage> timMessages) {
        int count = 0;

        for (int i = 0; i < timMessages.size(); i++) {
            ChatMessage msgItem = MessageUtil.createMessageItem(timMessages.get(i));
            checkPeer(msgItem.getSenderId());
            // Deleted messages and typing or invalid signals are skipped and not counted.
            // checkPeer has already run for them, so they can still unlock chatting.
            if (timMessages.get(i).status() != TIMMessageStatus.HasDeleted) {
                if (msgItem instanceof SignalMessage) {
                    SignalMessage signalMessage = (SignalMessage) msgItem;
                    if (signalMessage.getSignalType() == SignalMessage.SignalType.TYPING ||
                            signalMessage.getSignalType() == SignalMessage.SignalType.INVALID) {
                        continue;
                    }
                }
                count++;
                if (i != timMessages.size() - 1) {
                    msgItem.setPreviousMessage(timMessages.get(i + 1));
                    messages.add(0, msgItem);
                } else {
                    messages.add(0, msgItem);
                }
            }
        }

        // Only the prepended items are announced. Scrolling to count - 1 keeps the user just above
        // where they were; for example, 20 loaded messages put the view at position 19, the newest
        // of the new page.
        if (count > 0) {
            messageAdapter.notifyItemRangeInserted(0, count);
            this.messageList.scrollToPosition(count - 1);
        }
    }

    @Override
    public void chooseLocation() {
        UserSession session = UserSession.instance;
        if (!session.isVipOrMatched(identify) && !canChat) {
            showVipPrompt();
            return;
        }

        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra(MapsActivity.EXTRA_TYPE, MapsActivity.MODE_PICK);
        // When a location is cached, the map opens there; otherwise MapsActivity gets no start
        // point.
        ParseGeoPoint point = session.getLocation();
        if (point != null) {
            intent.putExtra(MapsActivity.EXTRA_LOC, new LatLng(point.getLatitude(), point.getLongitude()));
        }
        // The picked address comes back in onActivityResult under 1009.
        startActivityForResult(intent, 1009);
    }

    @Override
    public void takePhoto() {
        if (!UserSession.instance.isVipOrMatched(identify) && !canChat) {
            showVipPrompt();
            return;
        }

        // The captured file returns through onActivityResult via EasyImage and then goes to
        // preview.
        imagePicker.openCameraForImage((Activity) context);
    }

    @Override
    public void pickImage() {
        if (!UserSession.instance.isVipOrMatched(identify) && !canChat) {
            showVipPrompt();
            return;
        }

        // If the gallery cannot be opened, a toast is shown instead of the exception propagating.
        try {
            imagePicker.openGallery((Activity) context);
        } catch (Exception e) {
            ToastUtil.showToast(context, R.string.can_not_pick);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSendFailed(int code, String desc, TIMMessage timMessage) {
        // Matches the failed message by its unique id; every list entry with that id is checked.
        long id = timMessage.getMsgUniqueId();

        for (ChatMessage message : messages) {
            if (message.getTimMessage().getMsgUniqueId() == id) {
                // Only code 80001 changes the bubble, replacing its content with the
                // chat_content_bad text. Other failure codes leave the list unchanged.
                if (code == 80001) {
                    message.setContent(getString(R.string.chat_content_bad));
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onReceiptReceived() {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewMessage(TIMMessage message) {
        // A null message means something already shown changed, so the whole list is redrawn.
        if (message == null) {
            messageAdapter.notifyDataSetChanged();
            return;
        }
        ChatMessage chatMessage = MessageUtil.createMessageItem(message);
        if (chatMessage != null) {
            // Signals are never added to the list. TYPING shows "typing" in the title for 3
            // seconds; removing the pending restore first lets each new typing signal restart the
            // 3-second window.
            if (chatMessage instanceof SignalMessage) {
                SignalMessage.SignalType type = ((SignalMessage) chatMessage).getSignalType();
                switch (type) {
                    case TYPING:
                        titleView.setText(R.string.chat_typing);
                        handler.removeCallbacks(restoreTitleTask);
                        handler.postDelayed(restoreTitleTask, 3000);
                        break;

                }
                return;
            }

            // The previous message is the last shown one, or null for the first message.
            if (messages.size() == 0) {
                chatMessage.setPreviousMessage(null);
            } else {
                TIMMessage messageItem = messages.get(messages.size() - 1).getTimMessage();
                chatMessage.setPreviousMessage(messageItem);
            }
            messages.add(chatMessage);
            // The item is appended and the list jumps to the bottom, so new messages are always
            // shown.
            messageAdapter.notifyItemInserted(messageAdapter.getItemCount() - 1);
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onLocatorMessage(TIMMessageLocator locator) {
    }

    @Override
    public void restoreDraft(TIMMessageDraft timMessageDraft) {
        // The draft is appended to, not replacing, whatever the input already holds.
        inputPanel.getText().append(TextMessage.parseDraftElems(timMessageDraft.getElems(), this));
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 105 matches the request code passed by recordVideo. An empty grantResults, as when the
        // request is cancelled, is treated as a denial.
        if (requestCode == 105) {
            // The video is retried only when the permission was granted. A denial shows a dialog
            // linking to the app's settings page, plus a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (context != null) {
                    recordVideo();
                }
            } else {
                showPermissionDialog(context);
                ToastUtil.showToast(getString(R.string.no_permission));
            }
            return;
        } else if (requestCode == ChatInput.REQUEST_PERMISSION) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog(context);
                ToastUtil.showToast(getString(R.string.no_permission));
            }
        }
    }

    public void showPermissionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.need_permission_t));
        builder.setMessage(context.getString(R.string.need_permission));

        builder.setPositiveButton(context.getString(R.string.goto_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);//注意就是"package",不用改成自己的包名
                intent.setData(uri);
                // The settings page is opened only if some activity can handle the intent;
                // otherwise the button does nothing.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        });
        builder.create().show();
    }


    @Override
    public void recordVideo() {
        if (!UserSession.instance.isVipOrMatched(identify) && !canChat) {
            showVipPrompt();
            return;
        }

        // When permissions are missing, the helper presumably asks for them with code 105;
        // onRequestPermissionsResult then calls recordVideo again on grant.
        if (!PermissionHelper.requestMediaPermissions((Activity) context, 105)) {
            return;
        }

        Log.i("ChatActivity", "startVideoRecord");

        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("camera_type", 0x102);

        // The result is passed through a static callback on CameraActivity rather than an activity
        // result, so it must be set before the camera starts. Missing extras default to 0.
        CameraActivity.callback = new SuccessCallback() {
            @Override
            public void onSuccess(Object data) {
                Intent intent = (Intent) data;
                String imagePath = intent.getStringExtra("camera_image_path");
                String videoPath = intent.getStringExtra("camera_video_path");
                int imageWidth = intent.getIntExtra("image_width", 0);
                int imageHeight = intent.getIntExtra("image_height", 0);
                long time = intent.getLongExtra("video_time", 0);
                ChatMessage videoMsg = new VideoMessage(videoPath, imagePath, time, imageWidth, imageHeight);
                TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
                // Same push pattern as images: the offline text is "<own name>:[Video]", and the
                // explicit push is sent before the message.
                settings.setDescr(UserSession.instance.getUserName() + ":" + "[Video]");
                videoMsg.getTimMessage().setOfflinePushSettings(settings);
                chatManager.sendPush(context, friend, "[Video]");
                chatManager.sendMessage(videoMsg.getTimMessage());
            }
        };

        startActivity(intent);
    }

    public void onReport(View v) {
        // Does nothing until the peer's UserInfo is known.
        if (friend == null) {
            return;
        }
        final boolean blocked = UserSession.instance.isBlocked(friend);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.report_block);
        // The second item's label follows the current block state. Tapping it passes that state to
        // setBlocked, which presumably toggles it.
        builder.setItems(new String[]{getString(R.string.report_user), getString(blocked ? R.string.unblock_user : R.string.block_user)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The report reason is collected by InputNameDialog and comes back
                            // through onInputResult.
                            showReportReason();
                        } else if (which == 1) {
                            reportHelper.setBlocked(friend, blocked);
                        }
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public void showReportReason() {
        InputNameDialog dialog = new InputNameDialog();
        dialog.setTitle(getString(R.string.reason));
        dialog.setRequestCode(REQUEST_REASON);
        dialog.show(getSupportFragmentManager(), "input_reason");
    }

    /**
     * Fills the title and avatar from UserInfo; the title click opens that user's detail.
     */
    public void showFriendInfo(UserInfo user) {
        peerName = user.getName();
        titleView.setText(peerName);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(user.getObjectId());
            }
        });
        messageAdapter.setPeerAvatarUrl(user.getPhotoTinyUrl());
        messageAdapter.notifyDataSetChanged();
    }

    public void showVipPrompt() {
        openVip();
    }

    public void openVip() {
        Intent intent = new Intent(this, VIPActivity.class);
        intent.putExtra("actionType", 1);
        // The peer's IM id is preferred; friend's object id is used only when no id was passed.
        if (identify != null) {
            intent.putExtra("userId", identify);
        } else if (friend != null) {
            intent.putExtra("userId", friend.getObjectId());
        }

        startActivity(intent);
    }

    @Override
    public void onUserLoaded(UserInfo friend) {
        // A null result keeps any earlier friend, and the send state is updated only for a real
        // user.
        if (friend != null) {
            this.friend = friend;
            inputPanel.updateSendState(friend.isSendVerified(), this.friend.isVersionValid(context));
        }
    }
}
