/*
 * Backs a grid in which each cell shows either a picture or a video player, with a caption strip
 * below it giving location, date and duration, plus an options panel. getView chooses which
 * container each position uses and loads the thumbnail through Universal Image Loader, falling
 * back to local files where needed. It also registers each VideoLayout in a map keyed by position,
 * so that refresh, scrolling and orientation changes can stop players. Each VideoLayout reports
 * play and pause back to this adapter, which records one playing layout at a time and stops the
 * previous one when another starts. The listener is told whether the list is empty at
 * construction, after refresh and after each delete, and is called before the send-to and share
 * actions.
 */
package com.torvotia.app.media;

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
import com.torvotia.api.requests.DeleteVideoRequest;
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.main.activities.SendToActivity;
import com.torvotia.app.media.full_screen.PictureFullScreenDialog;
import com.torvotia.app.media.full_screen.ReturnObject;
import com.torvotia.app.ui_framework.OrangeHelper;
import com.torvotia.app.ui_framework.dialogs.EditTitleDialog;
import com.torvotia.app.ui_framework.dialogs.EditVideoDialogGrid;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.settings.UserSettings;
import com.torvotia.utils.Downloaders.FileDownloader;
import com.torvotia.utils.Helper;
import com.torvotia.utils.MediaDate;
import com.torvotia.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as a MainActivity orientation listener and as the VideoStateListener handed to every
 * VideoLayout it binds.
 */
public class MediaListGridAdapter extends BaseAdapter implements MainActivity.OrientationChangedListener, VideoLayout.VideoStateListener {
    /**
     * The constructor and refresh call this without a null check, so it must be non-null from the
     * start.
     */
    private MediaListAdapterListener mListener;
    /**
     * Held by reference, so a delete here also removes the item from the caller's list.
     */
    private List<Media> mMediaList;
    private Context mContext;
    /**
     * The layout that last reported it was playing, or null once that layout reports it stopped.
     */
    private VideoLayout lastPlayingVideoLayout;
    /**
     * Maps an adapter position to the VideoLayout bound to it; when a cell is recycled, its layout
     * moves to the new key.
     */
    private HashMap<Integer, VideoLayout> mVideoPlayerHashMap;
    /**
     * Taken from the MyMediaContentList singleton in the constructor and replaced on each refresh.
     */
    private int mPictureCount, mVideoCount, mTotalUsage;
    /**
     * True from the moment a full-screen picture dialog is opened until that dialog is dismissed.
     */
    private boolean mPictureFullScreen;


    public MediaListGridAdapter(Context context, ArrayList<Media> mList, MediaListAdapterListener listener) {
        mContext = context;
        mTotalUsage = MyMediaContentList.getInstance().mTotalUsage;
        mVideoCount = MyMediaContentList.getInstance().mTotalVideos;
        mPictureCount = MyMediaContentList.getInstance().mTotalPictures;
        mListener = listener;
        mMediaList = mList;
        // The shared ImageLoader singleton is initialised here with a default configuration,
        // before setThumb calls displayImage.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext).build();
        mVideoPlayerHashMap = new HashMap<Integer, VideoLayout>();

        ImageLoader.getInstance().init(configuration);
        if (mMediaList.isEmpty()) {
            mListener.onEmptyList();
        } else {
            mListener.onNonEmptyList();
        }
    }

    /**
     * Replaces the data and the counts, then stops every registered player before redrawing,
     * because the map keys are positions in the old list.
     */
    public void refresh(List<Media> mediaList, int totalUsage, final int videoCount, final int pictureCount) {
        this.mMediaList = mediaList;
        mTotalUsage = totalUsage;
        mVideoCount = videoCount;
        mPictureCount = pictureCount;
        for (Integer key : mVideoPlayerHashMap.keySet()) {
            mVideoPlayerHashMap.get(key).stopVideo();
        }
        notifyDataSetChanged();
        if (mediaList.isEmpty()) {
            mListener.onEmptyList();
        } else {
            mListener.onNonEmptyList();
        }
    }

    /**
     * Only triggers a redraw, so new items appear only if they are already in the list held as
     * mMediaList.
     */
    public synchronized void onMoreVideoLoaded(List<Media> myMedias) {
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mMediaList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Inflation happens only when no recycled view is supplied, so both branches below must
        // reset any state left over from an earlier position.
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater.inflate(R.layout.main_media_grid_item, viewGroup, false);
        }
        // Stores the position being bound in the shared MyMediaContentList singleton.
        MyMediaContentList.getInstance().position = position;
        MyMediaContentList.getInstance().position = position;

        Media media = mMediaList.get(position);

        // Both containers live in the same item layout, and each branch hides the one it does not
        // use.
        if (media.isPicture()) {
            setPictureFragment(media, position, view);
        } else {
            setVideoFragment(media, position, view);
        }
        setDescriptionItem(media, view);
        return view;

    }

    private void setVideoFragment(final Media media, final int position, final View view) {
        final View video_view = view.findViewById(R.id.video_container);
        final View picture_view = view.findViewById(R.id.picture_container);

        video_view.setVisibility(View.VISIBLE);
        picture_view.setVisibility(View.GONE);

        final VideoLayout videoLayout = (VideoLayout) video_view.findViewById(R.id.video_layout);
        // A recycled cell still carries the position it was last bound to. That old entry is
        // removed only if it still points at this same layout, so another cell's registration
        // under that key survives. Example: a cell that showed position 3 is reused for 12, so
        // entry 3 is dropped and then 12 is put.
        if (videoLayout.getPosition() != -1 && mVideoPlayerHashMap.containsKey(videoLayout.getPosition()) && mVideoPlayerHashMap.get(videoLayout.getPosition()) == videoLayout) {
            mVideoPlayerHashMap.remove(videoLayout.getPosition());
        }
        // A different layout still registered under the new position is detached with position -1,
        // so the check above skips it when that layout is rebound later.
        if(mVideoPlayerHashMap.containsKey(position)){
            mVideoPlayerHashMap.get(position).setPosition(-1);
            mVideoPlayerHashMap.remove(position);
        }
        mVideoPlayerHashMap.put(position, videoLayout);

        // Passing this as the listener routes the player's play and pause changes to
        // onVideoStateChanged.
        videoLayout.onCreate(position, media, this);

        // Ownership means the creator's phone equals the stored phoneNumber setting; a null
        // creator phone would throw here.
        boolean isVideoOwner = media.getCreatorPhone().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"));
        videoLayout.setIsMediaOwner(isVideoOwner);
        ImageView thumb = (ImageView) video_view.findViewById(R.id.thumbIv);
        setThumb(media, view.findViewById(R.id.loading_progress), thumb);


    }

    private void setPictureFragment(final Media picture, final int position, View view) {
        final View video_view = view.findViewById(R.id.video_container);
        final View picture_view = view.findViewById(R.id.picture_container);

        // Hidden here, then shown again at the start of setThumb until a load finishes.
        final View progress = view.findViewById(R.id.loading_progress);
        progress.setVisibility(View.INVISIBLE);
        video_view.setVisibility(View.GONE);
        picture_view.setVisibility(View.VISIBLE);

        final ImageView pictureView = (ImageView) picture_view.findViewById(R.id.thumbIv);

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Items without a server media ID are looked up in the list by their local id with
                // the flag true, and uploaded items by media ID with the flag false. The resulting
                // ReturnObject feeds the full-screen viewer.
                if (picture.getMediaID() == null) {
                    ReturnObject returnObject = Helper.getInstance().getPicturesOnlyArray(mMediaList, String.valueOf(picture.getId()), true);
                    PictureFullScreenDialog picFullScreenDialog = new PictureFullScreenDialog(mContext, returnObject);
                    mPictureFullScreen = true;
                    picFullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            mPictureFullScreen = false;
                        }
                    });
                    picFullScreenDialog.show();
                } else {
                    ReturnObject returnObject = Helper.getInstance().getPicturesOnlyArray(mMediaList, picture.getMediaID(), false);
                    PictureFullScreenDialog picFullScreenDialog = new PictureFullScreenDialog(mContext, returnObject);
                    mPictureFullScreen = true;
                    picFullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            mPictureFullScreen = false;
                        }
                    });
                    picFullScreenDialog.show();
                }

            }
        });
        setThumb(picture, view.findViewById(R.id.loading_progress), pictureView);
    }

    /**
     * Tries local sources first, then always issues an ImageLoader request. Type above zero loads
     * the external thumbnail path; otherwise it loads the server thumbnail URL, and on failure
     * falls back to the local thumbnail.
     */
    private void setThumb(final Media media, final View progressBar, final ImageView imageView) {
        progressBar.setVisibility(View.VISIBLE);
        // Clears the image a recycled view may still show from its previous position.
        imageView.setImageDrawable(null);
        try {
            if (media.getLocalPath() != null && media.getLocalPath().contains("VideoGroups")) {
                imageView.setImageURI(Uri.parse(media.getLocalPath()));
                progressBar.setVisibility(View.INVISIBLE);
            }
            // Because && binds tighter than ||, this reads as (no media ID, or local) or
            // (thumbnail path non-null and containing the marker).
            if ((media.getMediaID() == null || media.isLocal()) || media.getThumbnailPath() != null && media.getThumbnailPath().contains("Camra")) {
                imageView.setImageURI(Uri.parse(media.getThumbLocalUrl(mContext, media)));
                progressBar.setVisibility(View.INVISIBLE);
            }

            if (media.getType() > 0) {
                ImageLoader.getInstance().displayImage(media.getExtThumbPath(), imageView, Const.getImageOptions(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    // A failed external thumbnail only hides the spinner; no local fallback is
                    // tried on this branch.
                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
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
            } else {
                ImageLoader.getInstance().displayImage(media.getThumbUrl(mContext), imageView, Const.getImageOptions(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // If the local thumbnail cannot be parsed or set, the exception is
                        // swallowed and the view stays empty.
                        try {
                            imageView.setImageURI(Uri.parse(media.getThumbLocalUrl(mContext, media)));
                        } catch (Exception e) {

                        }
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
        } catch (Exception e) {
            // An exception during setup is only printed, so the spinner can stay visible if it is
            // thrown before any branch hides it.
            e.printStackTrace();
        }
    }

    private void setDescriptionItem(final Media media, View view) {

        View sharingPanel = view.findViewById(R.id.sharingPanel);

        View leftPanel = view.findViewById(R.id.left_panel);
        View rightPanel = view.findViewById(R.id.right_panel);
        ImageView editImageView = (ImageView) view.findViewById(R.id.edit_options);
        TextView videoTimeTv = (TextView) view.findViewById(R.id.video_duration);
        TextView locationTitle = (TextView) view.findViewById(R.id.locationTv);
        TextView dateTitleTv = (TextView) view.findViewById(R.id.dateTv);

        // Colours come from OrangeHelper and are reapplied on every bind, since recycled views
        // keep whatever was set before.
        sharingPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        rightPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        leftPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleLeftColor(mContext)));

        // The options panel is hidden for local items without a server ID and for every local
        // picture. A local video that has a media ID still shows it.
        if ((media.getMediaID() == null && media.isLocal()) || (media.isPicture() && media.isLocal())) {
            rightPanel.setEnabled(false);
            rightPanel.setVisibility(View.GONE);
        } else {
            rightPanel.setEnabled(true);
            rightPanel.setVisibility(View.VISIBLE);
        }

        // getAddress never returns null: city null and country "France" give " France", which
        // stays visible, while both missing give " ", which the trim check below hides.
        String address = getAddress(media.getCountry(), media.getCity());
        locationTitle.setText(address);
        if(address != null && !address.trim().equals("")){
            locationTitle.setVisibility(View.VISIBLE);
        }
        else{
            locationTitle.setVisibility(View.INVISIBLE);
        }
        // Pictures show no duration. A type-0 video whose length formats to "00:00" shows
        // "Uploading", a video with type above zero shows nothing, and any other video shows its
        // formatted length.
        if (media.isPicture()) {
            videoTimeTv.setText("");
        } else if (getVideoTime(media.getLength()).equals("00:00") && media.getType() == 0) {
            videoTimeTv.setText("Uploading");
        } else {
            if (media.getType() > 0) {
                videoTimeTv.setText("");
            } else {
                videoTimeTv.setText(getVideoTime(media.getLength()));
            }
        }

        dateTitleTv.setText(com.torvotia.utils.Util.getDateString((media.getDateCreated()), mContext));

        rightPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<MediaDate> mediaDates = MyMediaContentList.getInstance().mediaDates;
                String phoneNumber = UserSettings.getInstance().getSetting(mContext, "phoneNumber");

                // The dialog receives whether the current user created this item, using the same
                // phoneNumber comparison as setVideoFragment.
                EditVideoDialogGrid editVideoDialog = new EditVideoDialogGrid(mContext, media.getCreatorPhone().equals(phoneNumber), media.getDescription(), new EditVideoDialogGrid.EditVideoListener() {
                    @Override
                    public void editTitle() {

                        EditTitleDialog editDialog = new EditTitleDialog(mContext,
                                new EditTitleDialog.EditVideoListener() {
                                    @Override
                                    public void Save(final String newTitle) {
                                        // The server request runs on the thread pool while the
                                        // local database is updated at once. setTitle comes first
                                        // so that the converted row carries the new title.
                                        ChangeVideoTitleRequest request = new ChangeVideoTitleRequest(media, newTitle, mContext);
                                        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
                                        media.setTitle(newTitle);
                                        databaseHelper.createMedia(Helper.getInstance().convertMediaToMediaDB(media, media.isLocal()));
                                        // The helper is created per save and closed through
                                        // onDestroy right after the single write.
                                        databaseHelper.onDestroy();
                                    }

                                    @Override
                                    public void Cancel() {

                                    }
                                });
                        editDialog.show();
                    }

                    @Override
                    public void sendTo() {
                        // The listener is notified before the SendToActivity starts. The item
                        // travels as a one-element Media array under "extra_media", with
                        // "insert_page" set to true.
                        mListener.onSendToButtonPressed();
                        Intent intent = new Intent(mContext, SendToActivity.class);
                        Media[] mediaList = new Media[1];
                        mediaList[0] = media;
                        intent.putExtra("extra_media", mediaList);
                        intent.putExtra("insert_page", true);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void share() {
                        mListener.onShareButtonPressed();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);

                        // Pictures of type 0 are first downloaded from getMediaUrl and then shared
                        // as a JPEG stream. Every other item is shared as plain text containing a
                        // link.
                        if (media.isPicture() && media.getType() == 0) {
                            // FileDownloader is given the URL through execute, and the chooser is
                            // started from onPostExecute.
                            new FileDownloader() {
                                @Override
                                protected void onPostExecute(File file) {
                                    // The chooser shows once the background download finishes. If
                                    // it fails, file is null and no chooser is shown.
                                    if (file != null) {
                                        Uri uriToImage = Uri.fromFile(file);
                                        intent.setType("image/jpeg");
                                        intent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                                        intent.putExtra(Intent.EXTRA_TEXT, "http://app.example");
                                        mContext.startActivity(Intent.createChooser(intent, "Share"));
                                    }
                                }
                            }.execute(getMediaUrl(media));
                        } else {
                            intent.setType("text/plain");
                            // The link is the post URL from Const.Url followed by "?vid=" and the
                            // media ID. It is inserted into the share_message_video string
                            // resource.
                            String uri = Const.Url.getFacebookPostUrl(mContext) +
                                    "?vid=" + media.getMediaID();
                            intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_message_video, uri));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            mContext.startActivity(intent );
                        }
                    }

                    @Override
                    public void delete() {
                        showDeleteVideoAlertBox(media);
                    }
                });

                editVideoDialog.show();
            }
        });
    }

    private void showDeleteVideoAlertBox(final Media media) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        // The confirmation text is chosen by whether the item is a picture or a video.
        alertBuilder.setMessage(mContext.getString(media.isPicture() ? R.string.remove_photo_alert_text : R.string.remove_video_alert_text));
        alertBuilder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The listener hears about the delete first. Then the item is removed from the
                // list and the grid redrawn before the server request starts, so the cell
                // disappears without waiting for the network.
                if (mListener != null) {
                    mListener.onDeleteMedia(media);
                }
                // List.remove(Object) drops only the first element equal to media according to
                // Media.equals.
                mMediaList.remove(media);
                notifyDataSetChanged();
                DeleteVideoRequest request = new DeleteVideoRequest(media, mContext);
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Emptiness is re-evaluated after each delete, so removing the last item reports
                // onEmptyList.
                if (mMediaList.isEmpty()) {
                    mListener.onEmptyList();
                } else {
                    mListener.onNonEmptyList();
                }
            }

        });

        alertBuilder.setNegativeButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertBuilder.show();


    }

    /**
     * Treats both null and the literal text "null" as an empty description.
     */
    private String getDesc(String desc) {
        String res;
        if (desc == null || desc.equals("null")) {
            res = "";
        } else {
            res = desc;
        }

        return res;
    }

    /**
     * City and country are each blanked when null or the text "null", then joined with one space,
     * so the result always contains at least that space.
     */
    private String getAddress(String country, String city) {
        String cityText = city == null || city.equals("null") ? "" : city;
        String countryText = country == null || country.equals("null") ? "" : country;
        return cityText + " " + countryText;
    }


    private String getVideoTime(Object length) {
        return com.torvotia.utils.Util.getVideoTime(length);
    }

    /**
     * A player is stopped when its key plus 2 falls outside the range from firstVisible to
     * firstVisible + visibleCount - 1. Example: firstVisible 10 and visibleCount 4 keep keys 8 to
     * 11 and stop all others.
     */
    public void stopNonVisibleVideos(int firstVisible, int visibleCount) {
        for (Integer key : mVideoPlayerHashMap.keySet()) {
            if (key + 2 < firstVisible || key + 2 > firstVisible + visibleCount - 1) {
                VideoLayout videoLayout = mVideoPlayerHashMap.get(key);
                videoLayout.stopVideo();
            }
        }
    }

    /**
     * Every layout except the one recorded as playing is stopped, and all of them receive the new
     * orientation.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        for (VideoLayout videoLayout : mVideoPlayerHashMap.values()) {
            if (videoLayout != lastPlayingVideoLayout) {
                videoLayout.stopVideo();
            }
            videoLayout.onOrientationChanged(orientation);
        }
        // On turning to portrait, the playing layout is also stopped unless it reports being full
        // screen in landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && lastPlayingVideoLayout != null && !lastPlayingVideoLayout.isFullScreenInLandscape()) {
            lastPlayingVideoLayout.stopVideo();
        }
    }

    /**
     * A stop from the recorded layout clears the record. A play from any layout stops the
     * previously recorded one and takes its place. A stop from a layout that is not recorded
     * changes nothing.
     */
    @Override
    public void onVideoStateChanged(final VideoLayout videoLayout, final boolean isPlaying) {
        if (lastPlayingVideoLayout == videoLayout && !isPlaying) {
            lastPlayingVideoLayout = null;
        } else if (isPlaying) {
            if (lastPlayingVideoLayout != null && lastPlayingVideoLayout != videoLayout) {
                lastPlayingVideoLayout.stopVideo();
            }
            lastPlayingVideoLayout = videoLayout;
        }
    }

    /**
     * Builds the low-resolution picture address: base domain, then "pictures/", the media ID and
     * "-low.jpg". For example, ID 42 gives the base followed by pictures/42-low.jpg.
     */
    private String getMediaUrl(Media media) {
        return media.getBaseDomain() + "pictures/" + media.getMediaID() + "-low.jpg";
    }

    /**
     * Callbacks the host receives for deletes, changes between empty and non-empty, and presses of
     * share or send-to.
     */
    public interface MediaListAdapterListener {
        public void onDeleteMedia(Media media);

        public void onEmptyList();

        public void onNonEmptyList();

        void onShareButtonPressed();

        void onSendToButtonPressed();
    }

}
