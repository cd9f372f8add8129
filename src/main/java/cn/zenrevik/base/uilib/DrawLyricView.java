package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.ResourceUtils;
import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ILyricsObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.mod.CarModMgr;
import cn.zenrevik.mod.ModMgr;
import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.message.KwMessageID;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.mod.skin.SkinMgr;

import java.util.List;

public class DrawLyricView extends View implements View.OnTouchListener, KwTimer.Listener, ILyricsObserver {
	private Paint lyricPaint;
	private Paint timePaint;
	private int lineHeight;

	private int currentLineIndex = -1;
	private int lastLineIndex;
	private int scrollOffset;
	private boolean dragging = false;
	private boolean started = false;
	private float touchDownY;
	private float dragDistance;

	private int startPos;
	private int seekPos;

	private int startLineIndex;
	private int lyricColor = SkinMgr.getInstance().getColor(R.color.lyric);
	private int currentLyricColor = SkinMgr.getInstance().getColor(R.color.current_lyric);
	boolean lrcMode = false;
	boolean lowResolution = false;
	LyricsDefine.LyricsSearchStatus searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;

	private float scrollTop = -1;
	private KwTimer timer;
	LyricsDefine.LyricsPlayInfo playInfo = new LyricsDefine.LyricsPlayInfo();
	private Rect lineRect = new Rect();
	Rect clipRect = new Rect();
	int lastPercentage = 0;
	/**
	 * 歌词绘制的垂直基准位置
	 */
	int baseY;

	private OnClickListener clickListener;

	public DrawLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		MessageManager.getInstance().attachMessage(KwMessageID.OBSERVER_LYRICS, this);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);

		timer = new KwTimer(this);
		lyricPaint = new Paint();
		lyricPaint.setAntiAlias(true);
		lyricPaint.setColor(lyricColor);
		lyricPaint.setStrokeWidth(1);
		lyricPaint.setTextAlign(Paint.Align.LEFT);

		lineHeight = getResources().getDimensionPixelOffset(R.dimen.lyric_textSize) * 2;
		if (lineHeight <= 0) {
			lineHeight = getResources().getDimensionPixelOffset(R.dimen.lyric_textSize) * 2;
		}
		scrollOffset = lineHeight;
		lyricPaint.setTextSize(getResources().getDimension(R.dimen.lyric_textSize));
		timePaint = new Paint();
		timePaint.setAntiAlias(true);
		timePaint.setColor(Color.WHITE);
		timePaint.setStrokeWidth(1);
		timePaint.setTextAlign(Paint.Align.LEFT);
		float dimen = ResourceUtils.getDimension(getContext(), R.dimen.x30);
		if (dimen > 0) {
			timePaint.setTextSize(dimen);
		} else {
			timePaint.setTextSize(ScreenUtility.dipToPx(10));
		}
		setOnTouchListener(this);
		searchStatus = CarModMgr.getLyricsMgr().getLyricsSearchStatus();
		start();
	}

	@Override
	public void ILyricObserver_Lyrics(LyricsDefine.DownloadStatus downloadStatus, ILyrics oldlrc, ILyrics newlrc, boolean first) {
		if (lowResolution)
			return;
		if (downloadStatus == LyricsDefine.DownloadStatus.SUCCESS && newlrc != null) {

			lrcMode = newlrc.getType() == LyricsDefine.LyricsType.LRC;
			invalidate();
		}
	}

	public void refreshLyric() {
		if (!started) {
			return;
		}
		ILyrics lyrics = CarModMgr.getLyricsMgr().getExtLyrics();
		// TXT lyrics have no timing, so they are redrawn on every tick.
		if (lyrics != null && lyrics.getType() == LyricsDefine.LyricsType.TXT) {
			invalidate();
			return;
		}
		// While dragging, redraws come from onDrag, not from playback position.
		if (dragging) {
			return;
		}
		if (searchStatus != CarModMgr.getLyricsMgr().getLyricsSearchStatus()) {
			searchStatus = CarModMgr.getLyricsMgr().getLyricsSearchStatus();
			invalidate();
			return;
		}
		if (searchStatus != LyricsDefine.LyricsSearchStatus.SUCCESS) {
			return;
		}
		if (lyrics == null) {
			return;
		}
		if (!lyrics.getNowPlaying(ModMgr.getPlayControl().getCurrentPos(), playInfo)) {
			return;
		}
		if (playInfo.lineIndex != lastLineIndex || scrollOffset != lineHeight
				|| !lrcMode && playInfo.percentage != lastPercentage) {
			lastPercentage = playInfo.percentage;
			lastLineIndex = playInfo.lineIndex;
			invalidate();
		}

	}

	public void release() {
		MessageManager.getInstance().detachMessage(KwMessageID.OBSERVER_LYRICS, this);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);

		// The timer is set to null, so a later start() sets the flag but does not restart ticking.
		if (timer != null) {
			timer.stop();
		}
		timer = null;

	}

	public void start() {
		started = true;
		if (timer != null) {
			// Every 50 ms the timer calls refreshLyric, which redraws only when something visible
			// changed.
			timer.start(50);
		}
		// On these devices lrcMode stays true, because ILyricObserver_Lyrics returns early and the
		// check below is skipped.
		if (DeviceUtils.screenArea < 460800) {// 低分辨率设备不做逐字渲染
			lowResolution = true;
			lrcMode = true;
		}
		ILyrics lyrics = CarModMgr.getLyricsMgr().getExtLyrics();
		if (lyrics != null) {
			if (lyrics.getNowPlaying(ModMgr.getPlayControl().getCurrentPos(), playInfo)) {
				currentLineIndex = playInfo.lineIndex;
				scrollOffset = lineHeight;
				if (!lowResolution) {
					lrcMode = lyrics.getType() == LyricsDefine.LyricsType.LRC;
				}
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		// Vertical reference for all text. Both the placeholder messages and the scrolling list
		// are placed relative to it.
		baseY = height / 2 + lineHeight;
		lyricPaint.setColor(lyricColor);
		lyricPaint.setAlpha(255);

		LyricsDefine.LyricsSearchStatus searchStatus = CarModMgr.getLyricsMgr().getLyricsSearchStatus();
		if (ModMgr.getPlayControl().getNowPlayingMusic() == null) {
			searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;
		}

        if (searchStatus == LyricsDefine.LyricsSearchStatus.SEARCHING) {
			canvas.drawText("正在搜索歌词...", 0, baseY - lyricPaint.getTextSize(), lyricPaint);
			return;
		} else if (searchStatus == LyricsDefine.LyricsSearchStatus.INITIALIZATION ||searchStatus == LyricsDefine.LyricsSearchStatus.FAIL || searchStatus == LyricsDefine.LyricsSearchStatus.CANCEL) {
			canvas.drawText(getResources().getString(R.string.play_slogan), 0, baseY
					- lyricPaint.getTextSize(), lyricPaint);
			return;
		}

		ILyrics lyrics = CarModMgr.getLyricsMgr().getExtLyrics();
		if (lyrics == null) {
			return;
		}
		List<String> allStrs = lyrics.getAllSentences();
		if (lyrics.getType() == LyricsDefine.LyricsType.TXT) {// txt 歌词
			if (allStrs == null || allStrs.isEmpty() || allStrs.get(0) == null
					|| allStrs.get(0).length() == 0) {
				canvas.drawText("陪着我 不要停", 0, baseY - lyricPaint.getTextSize(), lyricPaint);
			} else {// 展示txt 歌词
				String text = allStrs.get(0);
				canvas.drawText(text, 0, baseY - lyricPaint.getTextSize(), lyricPaint);
			}
			return;
		}

		int currentIndex = -1;
		if (dragging) {
			lineRect.set(0, (int) (scrollTop + dragDistance), width, (int) (scrollTop + dragDistance + lineHeight));
			lyrics.getNowPlaying(seekPos, playInfo);
			currentIndex = playInfo.lineIndex;
		} else {
			lyrics.getNowPlaying(ModMgr.getPlayControl().getCurrentPos(), playInfo);
			currentIndex = playInfo.lineIndex;
			// When the line changes outside a drag, scrollOffset restarts at 0 so the list slides
			// up by one line.
			if (0 != currentIndex - currentLineIndex) {
				currentLineIndex = currentIndex;
				if (scrollTop == -1) {
					this.scrollOffset = 0;
				}
			}
			if (currentIndex == -1) {
				this.scrollOffset = lineHeight;
			}
			if (scrollTop != -1) {
				scrollTop = -1;
			}
			// Scroll animation: scrollOffset grows by 4 px per frame until it reaches lineHeight,
			// which is the resting value. refreshLyric keeps invalidating while the two differ.
			if (scrollOffset < lineHeight) {
				scrollOffset += 4;
			} else {
				scrollOffset = lineHeight;
			}

			// This local value is separate from the field scrollTop, which is reset to -1 just
			// above.
			int scrollTop = -currentLineIndex * lineHeight - scrollOffset +baseY;
			lineRect.set(0, scrollTop, width, scrollTop + lineHeight);
		}

		int strIndex = -1;
		for (String str : allStrs) {
			strIndex++;
			// Lines above the view are skipped, but the rect still moves so that strIndex stays
			// aligned with the row position.
			if (lineRect.bottom < 0) {
				lineRect.offset(0, lineHeight);
				continue;
			}
			if (lineRect.top - lineHeight > height) {
				break;
			}
			// refreshLyric compares against this value to decide whether a redraw is needed.
			lastLineIndex = currentIndex;
			if (strIndex == currentIndex) {
				lyricPaint.setColor(currentLyricColor);
				if (lrcMode) {
					canvas.drawText(str, lineRect.left, lineRect.top, lyricPaint);
				} else {
					// Word-by-word highlight: the text is drawn twice, clipped at the sung
					// fraction. For text 200 px wide at 30 percent, the left 60 px use
					// currentLyricColor and the rest use lyricColor.
					lastPercentage = playInfo.percentage;
					canvas.save();
					lyricPaint.getTextBounds(str, 0, str.length(), clipRect);
					int leftWidth = clipRect.width() * playInfo.percentage / 100;
					clipRect.set(lineRect.left, lineRect.top - lineHeight, lineRect.left + leftWidth, lineRect.top
							+ lineHeight);
					canvas.clipRect(clipRect);
					canvas.drawText(str, lineRect.left, lineRect.top, lyricPaint);
					canvas.restore();
					lyricPaint.setColor(lyricColor);
					canvas.save();
					clipRect.set(lineRect.left + leftWidth, lineRect.top - lineHeight, lineRect.right, lineRect.top
							+ lineHeight);

					canvas.clipRect(clipRect);
					canvas.drawText(str, lineRect.left, lineRect.top, lyricPaint);
					canvas.restore();
				}

			} else {
				lyricPaint.setColor(lyricColor);
				canvas.drawText(str, lineRect.left, lineRect.top, lyricPaint);
			}
			lineRect.offset(0, lineHeight);
		}
		drawSeekBar(canvas);
	}

	private void drawSeekBar(Canvas canvas) {
		if (!dragging) {
			return;
		}
		int width = this.getWidth();
		timePaint.setTextAlign(Paint.Align.LEFT);
		int padding = 0;
		int top = baseY - lineHeight/2;
		timePaint.setAlpha(150);
		canvas.drawLine(padding, top, width - padding, top, timePaint);
		// Converts seekPos from milliseconds to mm:ss. For example, 125000 becomes 02:05.
		int second = seekPos / 1000 % 60;
		int minute = seekPos / 1000 / 60;
		timePaint.setAlpha(255);
		canvas.drawText(String.format("%02d:%02d", minute, second), padding, top - 5, timePaint);
		timePaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(String.format("%02d:%02d", minute, second), width - padding, top - 5, timePaint);
	}

	@Override
	public void onTimer(KwTimer timer) {
		refreshLyric();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// down
			// The start point is kept while a drag is already in progress.
			if (!dragging) {
				touchDownY = event.getY();
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {// move
			if (searchStatus == LyricsDefine.LyricsSearchStatus.SUCCESS) {
				return onDrag(event.getY());
			}
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {// up
			// Releasing after a drag seeks to seekPos. Releasing without a drag counts as a click
			// instead.
			if (dragging) {
				dragging = false;
				ModMgr.getPlayControl().seek(seekPos);
				invalidate();
				return true;
			} else if (clickListener != null) {
				clickListener.onClick(this);
			}
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {// cancel
			// A cancelled gesture ends the drag without a seek.
			dragging = false;
			invalidate();
		}

		return false;
	}

	public static interface OnClickListener {
		void onClick(View view);
	}

	/**
	 * Turns a vertical drag into a seek position in milliseconds and stores it in seekPos.
	 * Dragging down (positive distance) moves toward earlier lines and dragging up toward later
	 * ones. Returns false until the finger has moved at least 6 px, so that a small movement still
	 * ends as a click.
	 */
	private boolean onDrag(float y) {
		if (!dragging) {
			if (!(Math.abs(y - touchDownY) >= 6)) {
				return false;
			}
			touchDownY = y;
			// Uses the same formula as onDraw, so the drag starts from where the list is currently
			// drawn, including any scroll animation still in progress.
			scrollTop = -currentLineIndex * lineHeight - scrollOffset+baseY;
			startLineIndex = currentLineIndex;
			startPos = ModMgr.getPlayControl().getCurrentPos();
			dragging = true;
		}

		dragDistance = y - touchDownY;
		// Integer division and remainder both truncate toward zero, so offset has the same sign as
		// dragDistance. With lineHeight 40 and dragDistance -95, deltaLine is -2 and offset is
		// -15.
		int deltaLine = (int) dragDistance / lineHeight;
		int offset = (int) dragDistance % lineHeight;

		ILyrics lyrics = CarModMgr.getLyricsMgr().getExtLyrics();
		if (lyrics == null) {
			return false;
		}
		lyrics.getNowPlaying(ModMgr.getPlayControl().getCurrentPos(), playInfo);
		List<Integer> startTimes = lyrics.getSenStartTime();
		int stoppedLineIndex = startLineIndex - deltaLine;
		// Dragging past the first or last line clamps the seek position to 0 or to the track
		// duration.
		if (stoppedLineIndex < 0) {
			seekPos = 0;
			invalidate();
			return true;
		} else if (stoppedLineIndex > startTimes.size() - 1) {
			seekPos = ModMgr.getPlayControl().getDuration();
			invalidate();
			return true;
		}
		// This is the fraction of the partial line dragged, from 0 to below 1, whatever the
		// direction.
		double percentage = Math.abs(offset * 1.0 / lineHeight);
		if (dragDistance > 0) {
			if (startLineIndex < 0) {
				seekPos = 0;
			} else {
				if (deltaLine == 0) {
					// Moves back from startPos toward the start of the current line. With the line
					// starting at 25000, startPos 30000 and percentage 0.5, seekPos is 27500.
					int lastEndTime = startTimes.get(startLineIndex);
					int distance = (int) (percentage * (startPos - lastEndTime));
					seekPos = startPos - distance;
				} else {
					int curEndTime = stoppedLineIndex >= startTimes.size() - 1 ? ModMgr.getPlayControl().getDuration()
							: startTimes.get(stoppedLineIndex + 1);
					// Moves back from the next line's start (or the duration after the last line)
					// toward the start of the stopped line.
					curEndTime = (int) (curEndTime
							- (curEndTime - startTimes.get(stoppedLineIndex)) * percentage);
					seekPos = curEndTime;
				}
			}

		} else {
			if (startLineIndex >= startTimes.size() - 1) {
				IPlayControl control = ModMgr.getPlayControl();
				if (control != null) {
					if (deltaLine == 0) {
						int distance = (int) (percentage * (control.getDuration() - startPos));
						seekPos = startPos + distance;
					} else {
						seekPos = control.getDuration();
					}
				}

			} else {
				if (deltaLine == 0) {
					int distance = (int) (percentage * (startTimes.get(startLineIndex + 1) - startPos));
					seekPos = startPos + distance;
				} else {
					int curEndTime = stoppedLineIndex == startTimes.size() - 1 ? ModMgr.getPlayControl().getDuration()
							: startTimes.get(stoppedLineIndex + 1);
					// Moves forward from the start of the stopped line by the same fraction of its
					// length. A line running from 10000 to 14000 at 0.25 gives 11000.
					seekPos = (int) ((curEndTime - startTimes.get(stoppedLineIndex)) * percentage + startTimes
							.get(stoppedLineIndex));
				}
			}
		}
		invalidate();
		return true;
	}

	private PlayControlObserver playControlObserver = new PlayControlObserver() {

		@Override
		public void IPlayControlObserver_RealPlay(Music aMusic) {
			refreshLyric();
		}
	};

	@Override
	public void ILyricObserver_HeadPic(LyricsDefine.DownloadStatus status, String url) {
	}

	@Override
	public void ILyricObserver_SearchList(LyricsDefine.DownloadStatus downloadStatus, List<LyricsDefine.LyricsListItem> list) {}

}
