/*
 * Plays one video at a time in a SurfaceView stacked over the parent ViewGroup, with each step
 * gated by the State field. play() tears down any earlier playback, records the path, sets
 * Requested and creates both the view and a MediaPlayer. Once the surface exists, surfaceCreated
 * either loads the path and prepares it in the background or restarts a paused player, and
 * onPrepared then starts playback. Completion and every caught failure go through reset(), which
 * releases the player and posts removal of the view to the UI thread. When the video size is
 * reported, the view is resized to fit the screen while keeping the video's aspect ratio.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class MoviePlayerController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private final static String TAG = MoviePlayerController.class.getSimpleName();
    private MediaPlayer mPlayer;       // 動画の再生に使われるオブジェクト
    private Context mContext;          // アプリのコンテキスト
    private ViewGroup mParent;         // SurfaceViewの親となるViewGroup
    private SurfaceView mView;         // 動画の表示に使われるView
    private String mMoviePath;         // 動画のパス
    /**
     * Gates every transition: surfaceCreated loads only from Requested and restarts only from
     * Paused, onPrepared starts only from Preparing, and resume() accepts Paused or Resuming.
     */
    private State mState;              // 動画再生の状態を表す列挙型

    enum State {                         // 状態:
        Stopped,                         // 停止中
        Requested,                       // 再生リクエスト
        Preparing,                       // 再生準備中
        Started,                         // 再生中
        Paused,                          // 一時停止中
        Resuming,                        // 一時停止解除準備中
    };

    /**
     * The context must be an Activity, since reset() and setFitToFillAspectRatio() cast it to one.
     */
    public MoviePlayerController(Context context, ViewGroup parent) {
        mPlayer = null;
        mContext = context;
        mParent = parent;
        mView = null;
        mState = State.Stopped;     // 状態を停止中に変更する
    }

    //SurfaceViewの生成
    private void createSurfaceView() {
        mView = new SurfaceView(mContext);
        // WRAP_CONTENT is only a starting size; setFitToFillAspectRatio replaces the width, height
        // and margins once the video size is known.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lp);
        // Before API 11, a SurfaceView used for MediaPlayer output had to be declared as a
        // push-buffer surface; later versions set this on their own.
        if(Build.VERSION.SDK_INT < 11){
            mView.getHolder().setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
        }
        mView.getHolder().addCallback(this);
        // Places the video surface above the window, so it draws over the rest of the content.
        mView.setZOrderOnTop(true);

        // Adding the view leads to surfaceCreated once its surface exists, and that is where
        // loading actually begins.
        mParent.addView(mView);
    }

    //MediaPlayerの生成
    private void createMoviePlayer() {
        // The player reports back through this object's completion, prepared and size-changed
        // callbacks; reset() detaches them again.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
    }

    //動画再生が呼ばれた
    public void play(String pathStr) {
        // Releasing any previous player and view first keeps at most one of each alive.
        reset();            // リセットする

        mMoviePath = pathStr;
        // Requested tells surfaceCreated to load mMoviePath instead of restarting a paused player.
        mState = State.Requested;   // 状態を再生リクエストに変更する

        createSurfaceView();
        createMoviePlayer();
    }

    //このクラスから動画を停止させた時に呼ぶ
    public void stop() {
        reset();
    }

    //一時停止
    public void pause() {
        // In any other state the call is ignored, so a pause during Requested or Preparing does
        // not cancel the pending start.
        if (mState == State.Started) {
            mPlayer.pause();
            mState = State.Paused;
        }
    }

    //再生再開
    public void resume() {
        // Paused is set by pause() or surfaceDestroyed(), and Resuming by changeStateToPlaying();
        // both restart the existing player.
        if ((mPlayer != null) &&
                ((mState == State.Paused) || (mState == State.Resuming))) {
            mPlayer.start();
            mState = State.Started;
        }
    }

    //停止中・一時停止中でなければ再生中とみなして返す
    public boolean isPlaying() {
        // Requested, Preparing, Started and Resuming all count as playing, so a video that is
        // still loading already reports true.
        return mState != State.Stopped && mState != State.Paused;
    }

    //状態を再生準備中にする
    public void changeStateToPreparing() {
        // Only the state changes and the player is not touched; onPrepared starts playback only
        // while this state holds.
        mState = State.Preparing;
    }

    //状態を一時停止解除準備中にする
    public void changeStateToPlaying() {
        // Without a player the state stays as it is, so a later resume() has nothing to restart.
        if (mPlayer != null) {
            mState = State.Resuming;
        }
    }

    //動画のキャンセル処理(画面に貼り付けたSurfaceVewを閉じるためにはメインスレッドからの操作が必要)
    private void reset() {
        // Listeners are detached before stopping so that the released player can no longer call
        // back into this controller.
        if (mPlayer != null) {
            mPlayer.setOnPreparedListener(null);
            mPlayer.setOnCompletionListener(null);
            mPlayer.setOnVideoSizeChangedListener(null);
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();          // 解放
            mPlayer = null;
        }
        if (mView != null) {
            Activity a = (Activity) mContext;
            // Removal of this view is posted to the UI thread; mView is cleared at once, so a
            // play() before the runnable runs keeps its own view.
            final SurfaceView view = mView;
            mView = null;
            // runOnUiThread runs the removal at once when already on the UI thread and queues it
            // otherwise; keep-screen-on is switched off together with the removal.
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mParent.removeView(view);
                    Cocos2dxActivity.setKeepScreenOn(false);
                }
            });
        }
        mMoviePath = null;
        mState = State.Stopped;     // 状態を停止中に変更する
    }

    //Surface状態変更イベント
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){}

    //Surface生成イベント
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If attaching the surface fails, onCompletion runs reset(), which also schedules removal
        // of the view.
        try {
            mPlayer.setDisplay(holder);
        } catch (Exception e) {
            onCompletion(mPlayer);          // ここで mPlayerは解放される
            return;
        }

        //状態が一時停止ならば再生、リクエストならば再生準備
        if (mState == State.Paused) {
            // Paused here means surfaceDestroyed paused playback; the new surface is already
            // attached above, so playback continues on it.
            mPlayer.start();
            mState = State.Started;
        } else if (mState == State.Requested) {
            try {
                // For example, "assets/movie/op.mp4" becomes "movie/op.mp4" and is opened through
                // the AssetManager; the offset and length select the asset's bytes inside the
                // descriptor that openFd returns.
                if (mMoviePath.startsWith("assets/")) {
                    String filepath = mMoviePath.substring(7);
                    AssetFileDescriptor afd = mContext.getAssets().openFd(filepath);
                    mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // MediaPlayer does not need the descriptor to stay open after setDataSource
                    // returns, so it is closed at once.
                    afd.close();
                } else {
                    mPlayer.setDataSource(mMoviePath);
                }
                // Preparation runs in the background, and onPrepared starts playback when it
                // finishes.
                mPlayer.prepareAsync();
                mState = State.Preparing;
            } catch (Exception e) {
                // A bad path or an unreadable source ends playback through reset() instead of
                // leaving the view on screen.
                onCompletion(mPlayer);
            }
        }
    }

    //再生状態だった場合、一時停止する
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only a playing video is paused; the Paused state lets surfaceCreated restart it when a
        // new surface appears.
        if (mState == State.Started) {
            if (mPlayer != null) {
                mPlayer.pause();
                mState = State.Paused;
            }
        }
    }

    //動画が終了した場合の処理
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Natural end of the video and the failure paths all land here, so each one tears
        // everything down.
        reset();
    }

    //動画生成準備ができたので再生開始
    @Override
    public void onPrepared(MediaPlayer mp) {
        // A player that becomes ready after the state has left Preparing is not started.
        if (mState == State.Preparing) {
            try {
                mp.start();                      // 再生開始
                mState = State.Started;
            } catch (Exception e) {
                onCompletion(mp);
            }
        }
    }

    //ビデオサイズの変更イベントが呼ばれた時に呼び出され、画面にアスペクト比固定で引き伸ばす
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        setFitToFillAspectRatio(mp, width, height);
    }

    //ビデオサイズの変更時に引き伸ばす為のアスペクト比固定の処理
    private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
        // A size of 0 (no video, or not known yet) leaves the layout as it is.
        if (mp != null && videoWidth != 0 && videoHeight != 0) {
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            // From API 13 the display size is read directly; older versions use the frame of the
            // surface held by Cocos2dxGLSurfaceView.getInstance().
            if (Build.VERSION.SDK_INT >= 13) {
                display.getSize(outSize);
            } else {
                Rect rect = Cocos2dxGLSurfaceView.getInstance().getHolder().getSurfaceFrame();
                outSize.x = rect.width();
                outSize.y = rect.height();
            }
            Integer contentWidth = outSize.x;
            Integer contentHeight = outSize.y;
            Integer viewWidth;
            Integer viewHeight;

            // Margins center the view: leftMargin and topMargin are half of the space left over on
            // each axis.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            // Wide video: on a 1280x720 screen, a 640x480 video gives viewHeight 1280*480/640 =
            // 960, which exceeds 720, so scale is 0.75, the view becomes 960x720 and leftMargin is
            // (1280-960)/2 = 160 with topMargin 0.
            if (videoWidth > videoHeight) {
                viewHeight = contentWidth * videoHeight / videoWidth;
                lp.height = viewHeight;

                if (viewHeight > contentHeight) {
                    float scale = (float) contentHeight / viewHeight;
                    viewHeight = contentHeight;
                    viewWidth = (int) (scale * contentWidth);
                    lp.height = viewHeight;
                    lp.width = viewWidth;
                    lp.leftMargin = (contentWidth - viewWidth) / 2;
                } else {
                    lp.width = contentWidth;
                }

                lp.topMargin = (contentHeight - viewHeight) / 2;
            } else {
                // Tall or square video: on a 1280x720 screen, a 480x640 video gives viewWidth
                // 720*480/640 = 540, which fits, so the view is 540x720 with leftMargin
                // (1280-540)/2 = 370.
                viewWidth = contentHeight * videoWidth / videoHeight;
                lp.width = viewWidth;

                if (viewWidth > contentWidth) {
                    double scale = (double) contentWidth / viewWidth;
                    lp.width = contentWidth;
                    lp.height = (int) (scale * contentHeight);
                    lp.topMargin = (contentHeight - lp.height) / 2;
                } else {
                    lp.height = contentHeight;
                }

                lp.leftMargin = (contentWidth - lp.width) / 2;
            }

            mView.setLayoutParams(lp);
        }
    }
}
