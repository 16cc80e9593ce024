/*
 * Adapts a group's media list to a grid, binding each cell as either a picture or a video and
 * showing edit, send, share and delete actions only for media the current user created. Rows come
 * from the GroupMediaContentList singleton, whose list the constructor and refresh point at the
 * same list held in mMediaList, so appends and removals through either reference change getCount.
 * Video cells are tracked by position in mVideoPlayerHashMap, and onVideoStateChanged stops the
 * previous player when another starts. The listener hears about empty or non-empty lists, send and
 * share taps and deletions.
 */
package com.torvotia.app.groups.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotia.R;
import com.torvotia.api.Const;
import com.torvotia.api.models.Media;
import com.torvotia.api.requests.ChangeVideoTitleRequest;
import com.torvotia.app.groups.Helpers.GroupMediaContentList;
import com.torvotia.app.groups.Helpers.MyGroupsContentList;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.main.activities.SendToActivity;
import com.torvotia.app.media.VideoLayout;
import com.torvotia.app.media.full_screen.PictureFullScreenDialog;
import com.torvotia.app.ui_framework.OrangeHelper;
import com.torvotia.app.ui_framework.dialogs.EditTitleDialog;
import com.torvotia.app.ui_framework.dialogs.EditVideoDialogGrid;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.settings.UserSettings;
import com.torvotia.utils.Downloaders.FileDownloader;
import com.torvotia.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class GroupMediaGridAdapter extends BaseAdapter implements MainActivity.OrientationChangedListener, VideoLayout.VideoStateListener {

    /**
     * Callback for list-state and action events; the constructor calls it straight away, so it
     * must be non-null.
     */
    private MediaListAdapterListener mListener;
    private int mVideoCount;
    private int mPictureCount;
    /**
     * Total usage and the two counts are copied into the singleton by the constructor only;
     * refresh updates these fields but not the singleton's copies.
     */
    private int mTotalUsage;
    private Context mContext;
    /**
     * Read by getMediaItemAtIndex and onMoreVideoLoaded; the other lookups read the singleton
     * list, which is the same object after construction or refresh.
     */
    private List<Media> mMediaList;
    private int groupID;
    /**
     * Maps a grid position to the VideoLayout bound there; setVideoFragment keeps it one-to-one,
     * so each position and each layout appears at most once.
     */
    private HashMap<Integer, VideoLayout> mVideoPlayerHashMap;
    /**
     * True while a picture's full-screen dialog is open; isFullScreen reads it.
     */
    private boolean mPictureFullScreen;
    /**
     * The layout that last reported it started playing, or null once it reports stopping.
     */
    private VideoLayout lastPlayingVideoLayout;

    public interface  MediaListAdapterListener {
        public void onSendToButtonPressed();
        public void onShareButtonPressed();
        public void onDeleteMedia(Media media);
        public void onEmptyList();
        public void onNonEmptyList();
    }


    /**
     * The list is cast to ArrayList for the singleton, so passing any other List type throws
     * ClassCastException.
     */
    public GroupMediaGridAdapter(Context context, int groupId, List<Media> objects, int totalUsage, int videosCount, int picturesCount, MediaListAdapterListener listener) {
        super();
        mContext = context;
        mMediaList = objects;
        mTotalUsage = totalUsage;
        mVideoCount = videosCount;
        mPictureCount = picturesCount;
        groupID = groupId;


        GroupMediaContentList.getInstance().mMediaList = (ArrayList<Media>) objects;
        GroupMediaContentList.getInstance().mTotalUsage = mTotalUsage;
        GroupMediaContentList.getInstance().mTotalPictures = mPictureCount;
        GroupMediaContentList.getInstance().mTotalVideos = mVideoCount;

        mListener = listener;

        // The shared ImageLoader must be initialised before setThumb calls displayImage from
        // getView.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        mVideoPlayerHashMap = new HashMap<Integer, VideoLayout>();
        ImageLoader.getInstance().init(config);


        // The listener learns at once whether there is anything to show.
        if (objects.isEmpty()) {
            mListener.onEmptyList();
        }else
            mListener.onNonEmptyList();

    }

    /**
     * Replaces the rows, stops every tracked video, redraws and then reports emptiness; the map
     * keeps its entries, and they are rebound as cells are redrawn.
     */
    public void refresh(List<Media> mediaList, int totalUsage, int videosCount, int picturesCount)
    {

        mMediaList = mediaList;
        // The rows come from the shared list, so it takes the new list too.
        GroupMediaContentList.getInstance().mMediaList = (ArrayList<Media>) mediaList;
        mTotalUsage = totalUsage;
        mVideoCount = videosCount;
        mPictureCount = picturesCount;

        // Stopping is needed because after the swap a position can refer to different media than
        // the video still playing there.
        for (Integer position : mVideoPlayerHashMap.keySet()) {
            VideoLayout videoLayout = mVideoPlayerHashMap.get(position);
            videoLayout.stopVideo();
        }

        // Any exception thrown while notifying is swallowed, so the emptiness callbacks below
        // still run.
        try{
            notifyDataSetChanged();
        }catch (Exception e){
        }
        if (mediaList.isEmpty()) {
            mListener.onEmptyList();
        }
        else {
            mListener.onNonEmptyList();
        }
    }

    /**
     * Appends to mMediaList, which is the singleton's list too, so getCount grows by the batch
     * size; for example 10 rows plus 5 loaded gives 15.
     */
    public synchronized void onMoreVideoLoaded(List<Media> myMedias)
    {
        mMediaList.addAll(myMedias);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range index throws inside the try, so the method returns null instead of throwing.
     */
    public Media getMediaItemAtIndex(int index) {
        Media ret = null;
        try {
            ret =  mMediaList.get(index);
        } catch (Exception e) { }
        return ret;
    }

    /**
     * indexOf relies on Media.equals; -1 means the media is absent or the lookup threw.
     */
    public int getMediaIndex(Media media) {
        int ret = -1;
        try {
            ret = GroupMediaContentList.getInstance().mMediaList.indexOf(media);
        }  catch (Exception e) {

        }

        return ret;
    }
    /**
     * Linear scan returning the first case-insensitive ID match, or null when none matches or an
     * exception stops the scan.
     */
    public Media getMediaItemByVideoId(String id) {
        Media ret = null;
        try {
            for (Media current : GroupMediaContentList.getInstance().mMediaList) {
                if (current.getMediaID().equalsIgnoreCase(id)) {
                    ret = current;
                    break;
                }
            }
        } catch (Exception e) { }
        return ret;
    }

    /**
     * Starts playback only when a VideoLayout is registered for the media's position, that is,
     * when a cell has been bound for it. For media at index 3 with a layout in the map,
     * onPlayClicked runs and 3 is returned; otherwise -1.
     */
    public int startPlayingMediaItem(String mediaItemID) {
        int retValue = -1;
        Media media = getMediaItemByVideoId(mediaItemID);
        if (media != null) {
            int mediaIndex  = getMediaIndex(media);

            if (mVideoPlayerHashMap.containsKey(mediaIndex)) {
                VideoLayout videoLayout = mVideoPlayerHashMap.get(mediaIndex);
                if (videoLayout != null) {
                    videoLayout.onPlayClicked();
                    retValue = mediaIndex;
                }
            }
        }
        return retValue;
    }

    /**
     * The singleton list, not mMediaList, decides the row count.
     */
    @Override
    public int getCount() {
        return GroupMediaContentList.getInstance().mMediaList.size();
    }

    /**
     * No item object or stable ID is provided; rows are fetched through getMediaItemAtIndex or the
     * singleton list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when given, fills it from the singleton list, then adds the description
     * strip shared by both kinds of cell.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView==null) {
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.main_media_grid_item, parent, false);
        }

        // Binding the first row reports the list as non-empty again, even if an earlier callback
        // said it was empty.
        if (position == 0)
            mListener.onNonEmptyList();

        // The singleton records the position most recently bound, which need not be a visible one.
        GroupMediaContentList.getInstance().position = position;
        final Media media = GroupMediaContentList.getInstance().mMediaList.get(position);
        if(media.isPicture()){
            setPictureFragment(media, position, convertView);
        }
        else{
            setVideoFragment(media, position, convertView);
        }

        setDescriptionItem(media, convertView);


        return convertView;
    }
    /**
     * Re-registers a recycled VideoLayout. For example, a layout last bound at 2 and now bound at
     * 9: key 2 is removed if it still maps to this layout, any other layout under key 9 gets
     * position -1 and is dropped, then 9 maps to this layout.
     */
    private void setVideoFragment(Media media, int position, View mainView) {
        View video_view = mainView.findViewById(R.id.video_container);
        View picture_view = mainView.findViewById(R.id.picture_container);
        video_view.setVisibility(View.VISIBLE);
        picture_view.setVisibility(View.GONE);

        VideoLayout videoLayout = (VideoLayout) video_view.findViewById(R.id.video_layout);

        // A position of -1 marks a layout that is not registered, so there is nothing to unlink.
        if (videoLayout.getPosition() != -1) {
            if (mVideoPlayerHashMap.containsKey(videoLayout.getPosition())) {
                if (mVideoPlayerHashMap.get(videoLayout.getPosition()) == videoLayout) {
                    mVideoPlayerHashMap.remove(videoLayout.getPosition());
                }
            }
        }

        if (mVideoPlayerHashMap.containsKey(position)) {
            mVideoPlayerHashMap.get(position).setPosition(-1);
            mVideoPlayerHashMap.remove(position);
        }

        mVideoPlayerHashMap.put(position, videoLayout);

        // The adapter is passed as the VideoStateListener, so starts and stops reach
        // onVideoStateChanged.
        videoLayout.onCreate(position, media, this);

        // Ownership compares the creator's phone with the stored phoneNumber setting; a null
        // creator phone would throw here.
        boolean isMediaOwner = media.getCreatorPhone().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"));
        videoLayout.setIsMediaOwner(isMediaOwner);


        View progressBar = mainView.findViewById(R.id.loading_progress);
        ImageView imageView = (ImageView)video_view.findViewById(R.id.thumbIv);
        setThumb(media, progressBar, imageView);
    }



    /**
     * Shows the picture container, hides the video one and opens a full-screen dialog on tap, with
     * mPictureFullScreen true until the dialog is dismissed.
     */
    private void setPictureFragment(final Media picture, int position, View mainView) {

        View video_view = mainView.findViewById(R.id.video_container);
        View picture_view = mainView.findViewById(R.id.picture_container);

        View progressBar = mainView.findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.INVISIBLE);

        video_view.setVisibility(View.GONE);
        picture_view.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView)picture_view.findViewById(R.id.thumbIv);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PictureFullScreenDialog dialog = new PictureFullScreenDialog(mContext, picture.getMediaID(), groupID);
                mPictureFullScreen = true;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mPictureFullScreen = false;
                    }
                });
                dialog.show();
            }
        });
        setThumb(picture, progressBar, imageView);
    }

    /**
     * Clearing the drawable first keeps a recycled cell from showing the previous row's thumbnail
     * while the new one loads.
     */
    private void setThumb(Media media, final View progressBar, ImageView imageView) {
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setImageDrawable(null);

        // Thumbnail sources, in order of priority: a local file URI, then the external thumb path
        // when getType() is above zero, then the regular thumb URL.
        if (media.isLocal() && media.getThumbUrl(mContext) != null){
            // A local URI is set synchronously, so the progress bar stays hidden.
            imageView.setImageURI(Uri.parse(media.getThumbUrl(mContext)));
        }
        else if(media.getType()>0){
            // The progress bar is shown while the loader works and hidden again on success or
            // failure.
            ImageLoader.getInstance().displayImage(media.getExtThumbPath(), imageView, Const.getImageOptions(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
        else {

            ImageLoader.getInstance().displayImage(media.getThumbUrl(mContext), imageView, Const.getImageOptions(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
    }

    /**
     * Fills the strip under each cell: panel colours, owner-only controls, location, duration, and
     * either the date or the creator's name.
     */
    private void setDescriptionItem(final Media videoItem, View descriptionItemView) {
        View sharingPanel = descriptionItemView.findViewById(R.id.sharingPanel);
        View leftPanel = descriptionItemView.findViewById(R.id.left_panel);
        View rightPanel = descriptionItemView.findViewById(R.id.right_panel);
        ImageView editOptions = (ImageView) descriptionItemView.findViewById(R.id.edit_options);
        TextView time = (TextView) descriptionItemView.findViewById(R.id.video_duration);
        TextView senderName = (TextView) descriptionItemView.findViewById(R.id.video_sender);
        TextView location = (TextView) descriptionItemView.findViewById(R.id.locationTv);
        TextView date = (TextView) descriptionItemView.findViewById(R.id.dateTv);

        sharingPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        rightPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        leftPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleLeftColor(mContext)));

        boolean isMyVideo =
                videoItem.getCreatorPhone().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"));

        // Both the sharing panel and the edit icon are hidden for media created by someone else.
        sharingPanel.setVisibility(isMyVideo ? View.VISIBLE : View.GONE);
        editOptions.setVisibility(isMyVideo ? View.VISIBLE : View.GONE);

        // The sender's name is set but never shown in this view.
        senderName.setVisibility(View.GONE);
        senderName.setText(videoItem.getCreatorName());
        // For example city "Paris" and country "null" give "Paris ", which is visible; both "null"
        // give a single space, which trims to empty and hides the field without freeing its space.
        String addressStr = getAddress(videoItem.getCountry(), videoItem.getCity());
        location.setText(addressStr);
        if (addressStr!=null&&!addressStr.trim().equals(""))
            location.setVisibility(View.VISIBLE);
        else
            location.setVisibility(View.INVISIBLE);

        // Pictures have no duration, so the field is cleared to stop a recycled video cell's time
        // from lingering.
        if(videoItem.isPicture()){
            time.setText("");
        }else{
            time.setText(getVideoTime(videoItem.getLength()));
        }
        // Owners see the creation date; others see the creator's name in the date field.
        if (isMyVideo){
            date.setText(Util.getDateString(videoItem.getDateCreated(), mContext));
        }else
            date.setText(videoItem.getCreatorName());
        // The listener is set or cleared on every bind because recycled views keep whatever
        // listener they had.
        if (isMyVideo) {
            rightPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String currentUserPhoneNumber =
                            UserSettings.getInstance().getSetting(mContext, "phoneNumber");

                    // Ownership is checked again at tap time, so the flag can be false only if the
                    // stored phone number changed after binding.
                    EditVideoDialogGrid editDialog = new EditVideoDialogGrid(mContext, videoItem.getCreatorPhone().equals(currentUserPhoneNumber), videoItem.getDescription(),new EditVideoDialogGrid.EditVideoListener() {
                        @Override
                        public void editTitle() {
                            EditTitleDialog dialog = new EditTitleDialog(mContext, new EditTitleDialog.EditVideoListener() {
                                @Override
                                public void Save(String NewTitle) {
                                    // The rename request runs on the thread pool while the local
                                    // title changes at once, without waiting for the server's
                                    // answer.
                                    new ChangeVideoTitleRequest(videoItem, NewTitle, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                    videoItem.setTitle(NewTitle);
                                }

                                @Override
                                public void Cancel() {
                                }
                            });
                            dialog.show();
                        }

                        @Override
                        public void sendTo() {

                            // The listener hears about the tap before SendToActivity starts with a
                            // one-element media array and insert_page set to true.
                            mListener.onSendToButtonPressed();

                            Intent sendToIntent = new Intent(mContext, SendToActivity.class);
                            sendToIntent.putExtra("extra_media",new Media[]{videoItem});
                            sendToIntent.putExtra("insert_page",true);
                            mContext.startActivity(sendToIntent);
                        }

                        @Override
                        public void share() {

                            mListener.onShareButtonPressed();

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // Only pictures with getType() 0 are sent as a downloaded JPEG.
                            // Everything else is shared as a text link carrying the media ID in
                            // the vid parameter.
                            if(!(videoItem.isPicture() && videoItem.getType()==0)){
                                shareIntent.setType("text/plain");
                                // For media ID "abc" the shared link is the post URL followed by
                                // "?vid=abc".
                                String postUrl = Const.Url.getFacebookPostUrl(mContext)+ "?vid="+videoItem.getMediaID();
                                shareIntent.putExtra(Intent.EXTRA_TEXT,mContext.getString(R.string.share_message_video, postUrl));
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                mContext.startActivity(shareIntent);
                            }
                            else{
                                // The intent is built once the background download finishes. On
                                // failure or a null file, nothing is shared.
                                new FileDownloader() {
                                    @Override
                                    protected void onPostExecute(File retFile) {
                                        if (retFile!=null){
                                            shareIntent.setType("image/jpeg");
                                            Uri uri = Uri.fromFile(retFile);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                            mContext.startActivity(Intent.createChooser(shareIntent, "Share"));
                                        }
                                    }
                                }.execute(getMediaUrl(videoItem));
                            }
                        }

                        @Override
                        public void delete() {
                            // Deletion always goes through a confirmation dialog first.
                            showDeleteVideoAlertBox(videoItem);
                        }
                    });
                    editDialog.show();

                }
            });
        } else {
            rightPanel.setOnClickListener(null);
        }
    }


    /**
     * On OK, the listener hears about the deletion, the local database row is removed, the row
     * leaves the shared list, the grid redraws and emptiness is reported; Cancel does nothing.
     */
    private void showDeleteVideoAlertBox(final Media media){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);
        alertDialogBuilder.setMessage(mContext.getString(media.isPicture()?R.string.remove_photo_alert_text:R.string.remove_video_alert_text));
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null)
                    mListener.onDeleteMedia(media);


                DatabaseHelper db = DatabaseHelper.create(mContext);
                try {
                    db.deleteIfExist(media.getMediaID(), groupID);
                    // The groups screen is flagged for refresh only when the database delete did
                    // not throw.
                    MyGroupsContentList.getInstance().doRefresh = true;
                } catch (SQLException e) {

                    e.printStackTrace();
                }
                // The database helper is released whether the delete succeeded or threw
                // SQLException.
                db.onDestroy();

                // Removing from the singleton list also removes from mMediaList, since both hold
                // the same list, and the rows after it shift up by one.
                GroupMediaContentList.getInstance().mMediaList.remove(media);

                notifyDataSetChanged();

                if (GroupMediaContentList.getInstance().mMediaList.isEmpty()) {
                    mListener.onEmptyList();
                } else {
                    mListener.onNonEmptyList();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * The literal text "null" is treated like a missing description and becomes an empty string.
     */
    private String getDesc(String desc) {
        if (desc == null || desc.equals("null"))
            return "";
        else
            return desc;
    }

    /**
     * Both arguments must be non-null; the literal "null" becomes empty before city and country
     * are joined with a space.
     */
    private String getAddress(String country, String city) {
        if (city.equals("null"))
            city = "";
        if (country.equals("null"))
            country = "";
        return city + " " + country;
    }

    private String getVideoTime(Object length) {
        return Util.getVideoTime(length);
    }


    /**
     * Stops every tracked video whose position plus 2 falls outside firstVisibleItem to
     * firstVisibleItem+visibleItemCount-1. For first 5 and count 4 the range is 5 to 8, so
     * positions 3 to 6 keep playing and all others stop.
     */
    public void stopNonVisibleVideos(int firstVisibleItem, int visibleItemCount) {

        for (Integer position : mVideoPlayerHashMap.keySet()) {
            if (position+2>=firstVisibleItem && position+2<=(firstVisibleItem+visibleItemCount-1))
                continue;

            VideoLayout videoLayout = mVideoPlayerHashMap.get(position);
            videoLayout.stopVideo();
        }
    }

    /**
     * Every layout except the last one playing is stopped, and all of them receive the new
     * orientation.
     */
    @Override
    public synchronized void onOrientationChanged(int newOrientation) {
        for(VideoLayout videoLayout:mVideoPlayerHashMap.values()){
            if(videoLayout!=lastPlayingVideoLayout)
                videoLayout.stopVideo();
            videoLayout.onOrientationChanged(newOrientation);
        }
        // Turning back to portrait also stops the last one playing, unless it is full screen in
        // landscape.
        if(newOrientation == Configuration.ORIENTATION_PORTRAIT && lastPlayingVideoLayout!=null && !lastPlayingVideoLayout.isFullScreenInLandscape())
            lastPlayingVideoLayout.stopVideo();
    }

    /**
     * Keeps one active player. If A is playing and B starts, A is stopped and B becomes the last
     * one; when B stops the field becomes null, and a stop from any layout that is not the last
     * one is ignored.
     */
    @Override
    public synchronized void onVideoStateChanged(VideoLayout videoLayout, boolean isStarted) {
        if(lastPlayingVideoLayout==videoLayout && !isStarted){
            lastPlayingVideoLayout = null;
        }
        else if(isStarted){
            if(lastPlayingVideoLayout!=null && lastPlayingVideoLayout!=videoLayout)
                lastPlayingVideoLayout.stopVideo();
            lastPlayingVideoLayout = videoLayout;
        }
    }

    /**
     * Full screen means either the picture dialog is open or any tracked video layout reports full
     * screen.
     */
    public boolean isFullScreen() {
        if(mPictureFullScreen)
            return true;
        else{
            for(VideoLayout videoLayout:mVideoPlayerHashMap.values()){
                if(videoLayout.isFullScreen())
                    return true;
            }
            return false;
        }
    }
    /**
     * For media ID 42 this gives the base domain followed by "pictures/42-low.jpg".
     */
    private String getMediaUrl(Media media) {
        return media.getBaseDomain() + "pictures/" + media.getMediaID() + "-low.jpg";
    }


}
