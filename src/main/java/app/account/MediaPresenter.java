/*
 * Runs photo and Instagram actions through Parse Cloud functions and reports to the view it was
 * built with. One constructor serves the Instagram screen. The other serves profile photo screens;
 * when that view also implements ProfileLoadListener, upload and delete results go through it,
 * while review photos go to the ProfileContract view. detach() nulls every view, so late replies
 * find no view to update.
 */
package app.account;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.torletor.onenight.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.MediaItem;
import profile.ProfileContract;
import profile.ProfileLoadListener;
import app.util.SessionErrorHandler;

public class MediaPresenter {

    /**
     * Only the fields that match the constructor used are non-null.
     */
    InstagramView instagramView;
    ProfileLoadListener photoListener;
    ProfileContract photoView;

    public MediaPresenter(InstagramView view) {
        instagramView = view;
    }

    public MediaPresenter(ProfileContract view) {
        photoView = view;
        // When set, photoListener is the same object as photoView; if the view does not implement
        // ProfileLoadListener, uploadPhoto and deletePhoto update no view.
        if (photoView instanceof ProfileLoadListener) {
            photoListener = (ProfileLoadListener) photoView;
        }
    }

    /**
     * A null file sends an empty params map. On success the server's String result goes to
     * onPhotoAdded.
     */
    public void uploadPhoto(ParseFile file) {
        if (photoListener != null) photoListener.showLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        if (file != null) params.put("image_file", file);
        ParseCloud.callFunctionInBackground("add_photo", params, new FunctionCallback<String>() {
            @Override
            public void done(final String result, ParseException e) {
                if (photoListener != null) photoListener.showLoading(false);
                if (e == null) {
                    if (photoListener != null) photoListener.onPhotoAdded(result);
                } else {
                    SessionErrorHandler.handleCallbackError(photoListener, e);
                }
            }
        });
    }

    /**
     * instagramView is used before any null check, so this needs the Instagram constructor and no
     * earlier detach. A failure both notifies the view and passes the error to SessionErrorHandler
     * with the view's context.
     */
    public void connectInstagram(String code){
        instagramView.showLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        ParseCloud.callFunctionInBackground("connect_ins", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if(instagramView != null){
                    instagramView.showLoading(false);
                    if(e == null){
                        instagramView.onInstagramConnected();
                    }else{
                        instagramView.onInstagramConnectFailed();
                        SessionErrorHandler.handleParseError(instagramView.getContext(), e);
                    }
                }
            }
        });
    }
    /**
     * Builds the OAuth authorize address from the app id and redirect-URI string resources.
     */
    public String getInstagramLoginUrl(Context context){
        return  "https://api.instagram.com/oauth/authorize?client_id=" + context.getString(R.string.instagram_app_id) + "&redirect_uri="
                + context.getString(R.string.instagram_auth_back) + "&scope=user_profile,user_media&response_type=code";
    }

    /**
     * Returns the same address as getInstagramLoginUrl.
     */
    public String getInstagramAuthUrl(Context context){
        return  "https://api.instagram.com/oauth/authorize?client_id=" + context.getString(R.string.instagram_app_id) + "&redirect_uri="
                + context.getString(R.string.instagram_auth_back) + "&scope=user_profile,user_media&response_type=code";
    }

    /**
     * Wraps each returned URL in a MediaItem with the types "photo" and "img", keeping server
     * order; for example, two URLs give two items. A null result gives an empty list, so
     * onReviewPhotosLoaded gets a list, never null.
     */
    public void loadReviewPhotos(){
        ParseCloud.callFunctionInBackground("my_in_review_photos", new HashMap<>(), new FunctionCallback<List<String>>() {
            @Override
            public void done(List<String> result, ParseException e) {
                if(e==null) {
                    if (photoView != null) {
                        List<MediaItem> mediaItems = new ArrayList<>();
                        if (result != null) {
                            for (int i = 0; i < result.size(); i++) {
                                mediaItems.add(new MediaItem(result.get(i), "photo", "img"));
                            }
                        }
                        photoView.onReviewPhotosLoaded(mediaItems);
                    }
                }else{
                    SessionErrorHandler.handleCallbackError(photoView, e);
                }
            }
        });
    }

    public void detach(){
        instagramView = null;
        photoView = null;
        photoListener = null;
    }

    /**
     * The photo is removed by its main URL, and the same MediaItem is passed back to
     * onPhotoRemoved on success.
     */
    public void deletePhoto(final MediaItem item){

        if (photoListener != null) photoListener.showLoading(true);
        HashMap<String, Object> prams = new HashMap<>();
        prams.put("url", item.getMainUrl());
        ParseCloud.callFunctionInBackground("remove_photo", prams, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (photoListener != null) photoListener.showLoading(false);
                if (e == null) {
                    if (photoListener != null) photoListener.onPhotoRemoved(item);
                } else {
                    SessionErrorHandler.handleCallbackError(photoListener, e);
                }
            }
        });
    }
}
