/*
 * Binds a list of Media items into grid rows, each showing either a picture thumbnail that opens a
 * full-screen gallery or a VideoLayout player, plus a description panel with send, share, edit and
 * delete actions. Video layouts are tracked in a position-to-layout map so that refresh, scrolling
 * and orientation changes can stop players. onVideoStateChanged stops the previously playing
 * layout when another starts. Construction, refresh and deletion each end by telling the listener
 * whether the list is now empty. The starting totals come from the shared MyMediaContentList
 * singleton, and refresh replaces them.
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
import com.torvotia.app.main.activities.MainActivity;
import com.torvotia.app.main.activities.SendToActivity;
import com.torvotia.app.media.full_screen.PictureFullScreenDialog;
import com.torvotia.app.media.full_screen.ReturnObject;
import com.torvotia.app.ui_framework.OrangeHelper;
import com.torvotia.app.ui_framework.dialogs.EditTitleDialog;
import com.torvotia.app.ui_framework.dialogs.EditVideoDialog;
import com.torvotia.database.DatabaseHelper;
import com.torvotia.settings.UserSettings;
import com.torvotia.utils.Downloaders.FileDownloader;
import com.torvotia.utils.Helper;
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
 * Registered as the orientation listener and as the state listener that every bound VideoLayout
 * reports play and stop to.
 */
public class MediaListGridListAdapter extends BaseAdapter implements MainActivity.OrientationChangedListener,
        VideoLayout.VideoStateListener {

    private List<Media> mMediaList;
    private Context mContext;
    private MediaListAdapterListener mListener;
    /**
     * Layout that most recently reported it started playing; it is set back to null when that same
     * layout reports it stopped.
     */
    private VideoLayout lastPlayingVideoLayout;

    /**
     * True while a PictureFullScreenDialog opened from a thumbnail is showing; the dialog's
     * dismiss listener sets it back to false.
     */
    private boolean mPictureFullScreen;
    /**
     * Maps an adapter position to the VideoLayout last bound for it; because rows are recycled,
     * setVideoFragment drops stale keys so a layout is not kept under an old position.
     */
    private HashMap<Integer, VideoLayout> mVideoPlayerHashMap;
    private int mTotalUsage, mVideoCount, mPictureCount;


    /**
     * Reports empty or non-empty to the listener from inside the constructor, so the listener must
     * be ready to handle that call before the adapter is built.
     */
    public MediaListGridListAdapter(Context context, ArrayList<Media> mediaList, MediaListAdapterListener listener) {
        mContext = context;
        mTotalUsage = MyMediaContentList.getInstance().mTotalUsage;
        mVideoCount = MyMediaContentList.getInstance().mTotalVideos;
        mPictureCount = MyMediaContentList.getInstance().mTotalPictures;
        mListener = listener;
        mMediaList = mediaList;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        mVideoPlayerHashMap = new HashMap<Integer, VideoLayout>();
        // Sets up the global ImageLoader that setThumb later uses through displayImage for remote
        // thumbnails.
        ImageLoader.getInstance().init(config);
        if (mMediaList.isEmpty()) {
            mListener.onEmptyList();
        } else {
            mListener.onNonEmptyList();
        }
    }

    /**
     * Replaces the data and totals, then stops every tracked player, because after the swap a
     * tracked position may point at a different media item.
     */
    public void refresh(List<Media> medias, int totalUsage, int videosCount, int picturesCount) {
        mMediaList = medias;
        mTotalUsage = totalUsage;
        mVideoCount = videosCount;
        mPictureCount = picturesCount;
        // Players are stopped but the map is not cleared; entries are re-keyed as rows rebind in
        // setVideoFragment.
        for (Integer position : mVideoPlayerHashMap.keySet()) {
            VideoLayout videoLayout = mVideoPlayerHashMap.get(position);
            videoLayout.stopVideo();
        }

        notifyDataSetChanged();
        if (medias.isEmpty()) {
            mListener.onEmptyList();
        } else {
            mListener.onNonEmptyList();
        }
    }

    /**
     * The argument is not stored; new items appear only if they are already in the list object the
     * adapter holds.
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
        // Items are read straight from mMediaList in getView, not through getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses convertView when given, so every bind must reset visibility, listeners and images
     * that the previous item may have left on the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.main_media_grid_item_list, parent, false);
        }
        // Stores the most recently bound position in the singleton; this is the last row drawn,
        // not necessarily one on screen.
        MyMediaContentList.getInstance().position = position;
        MyMediaContentList.getInstance().position = position;
        final Media media = mMediaList.get(position);

        if (media.isPicture()) {
            setPictureFragment(media, position, rowView);
        } else {
            setVideoFragment(media, position, rowView);
        }
        setDescriptionItem(media, rowView);
        return rowView;
    }


    /**
     * Example: a recycled layout last bound at 3 is now bound at 10; key 3 is removed only if it
     * still maps to this layout, any other layout under 10 gets position -1 and is dropped, then
     * 10 maps to this layout.
     */
    private void setVideoFragment(Media media, int position, View rowView) {
        View video_view = rowView.findViewById(R.id.video_container);
        View picture_view = rowView.findViewById(R.id.picture_container);

        video_view.setVisibility(View.VISIBLE);
        picture_view.setVisibility(View.GONE);
        VideoLayout videoLayout = (VideoLayout) video_view.findViewById(R.id.video_layout);

        // A position of -1 marks a layout that is not bound to any row.
        if (videoLayout.getPosition() != -1) {
            if (mVideoPlayerHashMap.containsKey(videoLayout.getPosition()) && mVideoPlayerHashMap.get(videoLayout.getPosition()) == videoLayout) {
                mVideoPlayerHashMap.remove(Integer.valueOf(videoLayout.getPosition()));
            }

        }
        if (mVideoPlayerHashMap.containsKey(position)) {
            mVideoPlayerHashMap.get(position).setPosition(-1);
            mVideoPlayerHashMap.remove(Integer.valueOf(position));
        }
        mVideoPlayerHashMap.put(position, videoLayout);
        videoLayout.onCreate(position, media, this);
        // Ownership compares the creator phone with the stored phoneNumber setting;
        // getCreatorPhone must not be null or equals throws.
        boolean isVideoOwner = media.getCreatorPhone().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"));
        videoLayout.setIsMediaOwner(isVideoOwner);
        View progressBar = rowView.findViewById(R.id.loading_progress);
        ImageView imageView = (ImageView) video_view.findViewById(R.id.thumbIv);

        setThumb(media, progressBar, imageView);
    }

    /**
     * Hides the video container and the progress bar, then sets the click handler and thumbnail
     * for the picture.
     */
    private void setPictureFragment(final Media picture, int position, View rowView) {
        View video_view = rowView.findViewById(R.id.video_container);
        View picture_view = rowView.findViewById(R.id.picture_container);
        View progressBar = rowView.findViewById(R.id.loading_progress);

        progressBar.setVisibility(View.INVISIBLE);
        video_view.setVisibility(View.GONE);
        picture_view.setVisibility(View.VISIBLE);

        ImageView pictureView = (ImageView) picture_view.findViewById(R.id.thumbIv);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picture with no server media ID is looked up in the list by its local id with
                // the flag true; otherwise its media ID is passed with the flag false.
                if (picture.getMediaID() == null) {
                    ReturnObject returnObject = Helper.getInstance().getPicturesOnlyArray(mMediaList, String.valueOf(picture.getId()), true);
                    PictureFullScreenDialog dialog = new PictureFullScreenDialog(mContext, returnObject);
                    mPictureFullScreen = true;
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mPictureFullScreen = false;
                        }
                    });
                    dialog.show();
                } else {
                    ReturnObject returnObject = Helper.getInstance().getPicturesOnlyArray(mMediaList, picture.getMediaID(), false);
                    PictureFullScreenDialog dialog = new PictureFullScreenDialog(mContext, returnObject);
                    mPictureFullScreen = true;
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mPictureFullScreen = false;
                        }
                    });
                    dialog.show();
                }
            }
        });
        setThumb(picture, progressBar, pictureView);
    }

    /**
     * Clears the image first so a recycled row does not show the previous item's thumbnail while
     * the new one loads.
     */
    private void setThumb(final Media media, final View progressBar, final ImageView imageView) {
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setImageDrawable(null);
        try {
            // Local paths containing "VideoGroups" are shown directly, but the remote branch below
            // can still replace the image.
            if (media.getLocalPath() != null && media.getLocalPath().contains("VideoGroups")) {
                imageView.setImageURI(Uri.parse(media.getLocalPath()));
            }
            // Example: a media item with a media ID, isLocal false and a null thumbnail path takes
            // the remote load; a local item, or one with no media ID, falls to the local thumbnail
            // URL.
            if (media.getMediaID() != null && media.isLocal() == false &&
                    (media.getThumbnailPath() == null || media.getThumbnailPath().contains("Camra") == false)) {
                ImageLoader.getInstance().displayImage(media.getThumbUrl(mContext), imageView, Const.getImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.INVISIBLE);

                        // Errors in the fallback are swallowed, leaving the image empty.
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
            } else {
                imageView.setImageURI(Uri.parse(media.getThumbLocalUrl(mContext, media)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds every part of the description panel on each call, including colours and icons from
     * OrangeHelper, because the row may have been recycled.
     */
    private void setDescriptionItem(final Media media, View rowView) {
        View back = rowView.findViewById(R.id.sharingPanel);
        View leftPanel = rowView.findViewById(R.id.left_panel);
        View rightPanel = rowView.findViewById(R.id.right_panel);
        final TextView desc = (TextView) rowView.findViewById(R.id.descriptionTv);
        TextView videoTime = (TextView) rowView.findViewById(R.id.videoTimeTv);
        TextView senderName = (TextView) rowView.findViewById(R.id.video_sender);
        TextView location = (TextView) rowView.findViewById(R.id.locationTv);
        TextView date = (TextView) rowView.findViewById(R.id.dateTv);
        View editButton = rowView.findViewById(R.id.editImageView);
        TextView sendTo = (TextView) rowView.findViewById(R.id.sendTo);
        TextView share = (TextView) rowView.findViewById(R.id.share);

        back.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        rightPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        leftPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleLeftColor(mContext)));
        sendTo.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.sendTo(mContext), 0, 0);
        share.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.share(mContext), 0, 0);

        boolean isVideoOwner = media.getCreatorPhone().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"));

        // Send and share need a server media ID, so items without one have both buttons hidden and
        // disabled.
        if (media.getMediaID() != null) {
            sendTo.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            sendTo.setEnabled(true);
            share.setEnabled(true);
        } else {
            sendTo.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            sendTo.setEnabled(false);
            share.setEnabled(false);
        }

        editButton.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);

        // The creator name is set but the view stays hidden.
        senderName.setVisibility(View.GONE);
        senderName.setText(media.getCreatorName());

        desc.setText(getDesc(media.getTitle()));

        // getAddress always returns at least one space, so the check below trims it; with both
        // city and country missing it yields " " and the location is hidden.
        String address = getAddress(media.getCountry(), media.getCity());

        location.setText(address);
        if (address == null || address.trim().equals(""))
            location.setVisibility(View.INVISIBLE);
        else
            location.setVisibility(View.VISIBLE);
        // Pictures show an empty time; videos show their length formatted by Util.
        if (media.isPicture())
            videoTime.setText("");
        else
            videoTime.setText(getVideoTime(media.getLength()));
        date.setText(Util.getDateString(media.getDateCreated(), mContext));

        //=================== Setting buttons listener ====================//
        sendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the listener first, then opens SendToActivity with this media as a
                // one-element array.
                mListener.onSendToButtonPressed();
                Intent intent = new Intent(mContext, SendToActivity.class);
                intent.putExtra("extra_media", new Media[]{media});
                intent.putExtra("insert_page", true);
                mContext.startActivity(intent);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onShareButtonPressed();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Pictures are shared as a downloaded low-res JPEG file. The share sheet shows once
                // the background download finishes. If no file comes back, no share sheet is shown.
                if (media.isPicture()) {

                    new FileDownloader() {
                        @Override
                        protected void onPostExecute(File file) {
                            if (file != null) {
                                Uri uri = Uri.fromFile(file);
                                intent.setType("image/jpeg");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.putExtra(Intent.EXTRA_TEXT, "http://photoapp.example");
                                mContext.startActivity(Intent.createChooser(intent, "Share"));
                            }
                        }
                    }.execute(getMediaUrl(media));

                } else {
                    // Videos are shared as plain text holding the post URL with "?vid=" and the
                    // media ID, without any download.
                    intent.setType("text/plain");
                    String url = Const.Url.getFacebookPostUrl(mContext) + "?vid=" + media.getMediaID();
                    intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_message_video, url));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    mContext.startActivity(intent);
                }
            }
        });

        // Non-owners get a null listener so a recycled row does not keep the previous owner's edit
        // action.
        if (isVideoOwner) {
            leftPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String phoneNumber = UserSettings.getInstance().getSetting(mContext, "phoneNumber");

                    // The ownership flag is read again from settings at click time.
                    new EditVideoDialog(mContext, media.getCreatorPhone().equals(phoneNumber), new EditVideoDialog.EditVideoListener() {
                        @Override
                        public void editTitle() {
                            new EditTitleDialog(mContext, new EditTitleDialog.EditVideoListener() {
                                @Override
                                public void Save(String newTitle) {
                                    // The title request runs on the thread pool while the local
                                    // copy is updated at once: the media object, the database row
                                    // via createMedia, then the visible text.
                                    new ChangeVideoTitleRequest(media, newTitle, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
                                    media.setTitle(newTitle);
                                    databaseHelper.createMedia(Helper.getInstance().convertMediaToMediaDB(media, media.isLocal()));
                                    // Closes the helper opened just above for this single write.
                                    databaseHelper.onDestroy();
                                    desc.setText(newTitle);
                                }

                                @Override
                                public void Cancel() {

                                }
                            }).show();
                        }

                        @Override
                        public void delete() {
                            showDeleteVideoAlertBox(media);
                        }
                    }).show();
                }
            });
        } else {
            leftPanel.setOnClickListener(null);
        }
    }

    /**
     * On OK, the listener is told first, then the item is removed from the adapter's list, the
     * grid redraws and the empty state is reported again.
     */
    private void showDeleteVideoAlertBox(final Media media) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(media.isPicture() ? R.string.remove_photo_alert_text : R.string.remove_video_alert_text));
        builder.setPositiveButton(mContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mListener != null) {
                            mListener.onDeleteMedia(media);
                        }
                        // List.remove(Object) removes the first element equal to this media; if
                        // none matches, the list is unchanged.
                        mMediaList.remove(media);
                        notifyDataSetChanged();
                        if (mMediaList.isEmpty()) {
                            mListener.onEmptyList();
                        } else {
                            mListener.onNonEmptyList();
                        }
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        builder.show();
    }


    /**
     * Treats both null and the literal text "null" as a missing title.
     */
    private String getDesc(String desc) {
        if (desc == null || desc.equals("null"))
            return "";
        else
            return desc;
    }

    /**
     * Builds "city country" joined by one space; example: city "Paris" and country null give
     * "Paris ".
     */
    private String getAddress(String country, String city) {
        String result = "";
        if (city == null || city.equals("null"))
            result += "";
        else
            result += city;
        result += " ";
        if (country == null || country.equals("null"))
            result += "";
        else
            result += country;
        return result;
    }

    private String getVideoTime(Object value) {
        return Util.getVideoTime(value);
    }

    /**
     * A position p is stopped when p + 2 falls outside firstVisibleItem to firstVisibleItem +
     * visibleItemCount - 1; example: first 5 and count 4 keep positions 3 to 6 and stop the rest.
     */
    public void stopNonVisibleVideos(int firstVisibleItem, int visibleItemCount) {
        for (Integer position : mVideoPlayerHashMap.keySet()) {
            if (position + 2 < firstVisibleItem ||
                    position + 2 > firstVisibleItem + visibleItemCount - 1) {
                VideoLayout videoLayout = mVideoPlayerHashMap.get(position);
                videoLayout.stopVideo();
            }
        }
    }

    /**
     * Stops every tracked layout except the last playing one, and passes the new orientation to
     * all of them.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        for (VideoLayout videoLayout : mVideoPlayerHashMap.values()) {
            if (videoLayout != lastPlayingVideoLayout) {
                videoLayout.stopVideo();
            }
            videoLayout.onOrientationChanged(orientation);
        }

        // Turning back to portrait also stops the last playing video, unless that layout reports
        // it is full screen in landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && lastPlayingVideoLayout != null &&
                lastPlayingVideoLayout.isFullScreenInLandscape() == false) {
            lastPlayingVideoLayout.stopVideo();
        }
    }

    @Override
    public void onVideoStateChanged(VideoLayout videoLayout, boolean isPlaying) {
        if (lastPlayingVideoLayout == videoLayout && isPlaying == false) {
            lastPlayingVideoLayout = null;
            return;
        }
        if (isPlaying) {
            if (lastPlayingVideoLayout != null && lastPlayingVideoLayout != videoLayout) {
                lastPlayingVideoLayout.stopVideo();
            }
            lastPlayingVideoLayout = videoLayout;
        }
    }

    /**
     * Callbacks for list emptiness, deletion and the send and share button presses.
     */
    public interface MediaListAdapterListener {
        public void onEmptyList();

        public void onNonEmptyList();

        public void onDeleteMedia(Media media);

        public void onSendToButtonPressed();

        public void onShareButtonPressed();
    }

    /**
     * Example: media ID "42" gives the base domain followed by "pictures/42-low.jpg".
     */
    private String getMediaUrl(Media selectedMedia) {
        return selectedMedia.getBaseDomain() + "pictures/" + selectedMedia.getMediaID() + "-low.jpg";
    }

}
