/*
 * Shows the playing song's album art as a thumbnail that rotates while playback is active. When no
 * art can be loaded, it shows a placeholder icon and a native content ad instead. Art arrives
 * either through updateAlbumArt, which looks up the current track in PlayerState and loads its art
 * synchronously, or through setAlbumArt with a ready bitmap. Both routes clear the ad when art
 * exists and request a fresh ad when it does not. The ad callback fills the holder only while the
 * view exists, because onDestroyView nulls the holder.
 */
package com.dallavan.musicplayer.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.view.CircleImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.helper.store.StoreUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlaybackFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and returned by getContext in preference to the base fragment's context.
     */
    private Context context;

    private CircleImageView songThumbnail;

    /**
     * Loaded from R.anim.rotate each time the view is bound, and reused for every start in
     * setSpinning.
     */
    private Animation rotateAnimation;
    /**
     * Holds the inflated ad view; removeAllViews runs before each add, so only the latest ad is
     * shown.
     */
    private FrameLayout nativeAdHolder;
    /**
     * Visible only while an ad is in the holder, and hidden again when album art replaces the ad.
     */
    private View removeAdsView;

    public static PlaybackFragment newInstance() {
        return new PlaybackFragment();
    }

    public PlaybackFragment() {
        context = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Returns the context saved in onAttach, falling back to the fragment's own.
     *
     * @return current context
     */
    @Override
    public Context getContext() {
        return context != null ? context : super.getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }


    /**
     * Must run before updateAlbumArt and setSpinning can do anything useful, since both read the
     * fields set here; setSpinning does nothing while songThumbnail is still null.
     */
    private void bindViews(View view) {

        // Native ad

        nativeAdHolder = view.findViewById(R.id.native_ad_holder);
        removeAdsView = view.findViewById(R.id.text_remove_ads);
        removeAdsView.setOnClickListener(this);


        songThumbnail = view.findViewById(R.id.song_thumbnail);

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        // The art is shown as soon as the view is bound, so a fragment created mid-playback starts
        // with the current track.
        updateAlbumArt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the rotation back in line with the player's state when the fragment returns to
        // the foreground.
        setSpinning(PlayerState.isPlaybackActive);
    }

    /**
     * Shows the current song's album art, or a native ad if it has none.
     */
    public void updateAlbumArt() {
        // Runs only for a valid index. With an empty playlist, or with currentIndex 3 in a
        // three-song list, nothing changes and the last shown art or ad stays.
        if (PlayerState.currentIndex >= 0 && PlayerState.playlist.size() > 0 && PlayerState.currentIndex < PlayerState.playlist.size()) {
            long albumId = PlayerState.playlist.get(PlayerState.currentIndex).getAlbumId();

            // Clears the old bitmap first, so the previous track's art is not left showing when
            // the load below fails.
            songThumbnail.setImageBitmap(null);

            // loadImageSync blocks the calling thread until the image is decoded and returns null
            // when the art cannot be loaded, which selects the ad branch.
            Bitmap albumArt = ImageLoader.getInstance().loadImageSync(MediaLibrary.getAlbumArtUri(albumId).toString());
            if (albumArt != null) {
                songThumbnail.setImageBitmap(albumArt);

                // album art replaces the ad
                nativeAdHolder.removeAllViews();
                removeAdsView.setVisibility(View.GONE);

            } else {
                songThumbnail.setImageResource(R.drawable.ic_music);
                // Each miss starts a new ad request, and the loaded ad replaces whatever the
                // holder already shows.
                loadNativeAd();
            }
        }
    }

    /**
     * @param albumArt current track's album art
     */
    public void setAlbumArt(Bitmap albumArt) {
        // Any exception, for example from a call made before the views are bound, is printed and
        // leaves the views as they were.
        try {
            songThumbnail.setImageBitmap(null);

            if (albumArt != null) {
                songThumbnail.setImageBitmap(albumArt);
                // album art replaces the ad
                nativeAdHolder.removeAllViews();
                removeAdsView.setVisibility(View.GONE);

            } else {
                songThumbnail.setImageResource(R.drawable.ic_music);
                loadNativeAd();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    private void loadNativeAd() {
        // Every call builds its own loader and sends its own request.
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ad_native_advanced_id));
        AdLoader adLoader = builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                // The callback can arrive after onDestroyView; the null holder then makes it drop
                // the ad rather than add it to a detached layout.
                if (nativeAdHolder == null)
                    return;

                NativeContentAdView nativeAdView = (NativeContentAdView) LayoutInflater.from(getContext()).inflate(R.layout.ad_content_playing_song, null);
                populateAdView(ad, nativeAdView);
                // Clearing first keeps the holder to a single ad when several requests complete.
                nativeAdHolder.removeAllViews();
                nativeAdHolder.addView(nativeAdView);
                removeAdsView.setVisibility(View.VISIBLE);

            }
        }).withAdListener(new AdListener() {
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Asset views are registered before they are filled, and setNativeAd comes last so the ad is
     * bound to views that already hold its content. The casts rely on the layout using TextView
     * and ImageView for these ids; any exception is printed and skips the remaining steps,
     * setNativeAd included.
     */
    private void populateAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        try {

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setImageView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            adView.setLogoView(adView.findViewById(R.id.contentad_logo));
            adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));


            ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());

            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());

            ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
            ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());


            List<NativeAd.Image> images = nativeContentAd.getImages();
            // Only the first image is shown; with no images, the image view keeps whatever the
            // layout gives it.
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }


            NativeAd.Image logoImage = nativeContentAd.getLogo();
            if (logoImage == null) {
                // INVISIBLE rather than GONE keeps the logo's space, so the rest of the ad does
                // not shift.
                adView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeContentAd);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the animation when spinning is true and clears it when false. No-op before views are
     * bound.
     */
    public void setSpinning(boolean spinning) {
        if (songThumbnail != null) {
            if (spinning) {
                songThumbnail.startAnimation(rotateAnimation);
            } else {
                songThumbnail.clearAnimation();
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Lets a late ad callback see that the view is gone.
        nativeAdHolder = null;
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        // Opens the store page for a fixed package name through StoreUtils.
        if (v.getId() == R.id.text_remove_ads) {
            // Go To Market

            StoreUtils.openAppPage(getContext(), "com.mp3.music.multimed.exampledev.musicplayer");
        }
    }
}
