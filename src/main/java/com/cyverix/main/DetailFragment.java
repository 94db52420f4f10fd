package com.cyverix.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cyverix.R;
import com.cyverix.index.ShowBase;

import java.math.BigDecimal;

/**
 * Shows pathText with search hits in blue. Large documents are shown one page at a time
 * (fullPageMode), built from slices of at most 2000 characters; smaller ones are shown as one
 * scrolling text.
 */
public class DetailFragment extends ScrollableTextFragment {
    /**
     * onStart passes this to moveToHit as an absolute hit index.
     */
    public int pendingHit = 0;
    public boolean fullPageMode = true; // 큰 텍스트 문서 full page 상태유지
    public ShowBase searchResult;
    PageInfoListener listener;          // 페이지 정보(n/maxHit)를 알리기 위해 사용하는 리스너.
    /**
     * pageStart and pageEnd are offsets into pathText, not into the TextView text. highlightHits
     * and updatePageProgress read them after every page load.
     */
    private int pageStart;              // 현재 보여지는 범위의 시작 오프셋.
    private int pageEnd;                // 현재 보여지는 범위의 끝 오프셋.
    private ForegroundColorSpan highlightSpan; // 히트 단어의 색상강조

    // 화면에 보이는 영역의 높이에 걸리는 줄 번호, 즉 한 화면에 들어가는 줄 수를 구한다.
    private int getLinesPerScreen(Layout layout) {
        Rect rect = new Rect();
        textView.getLocalVisibleRect(rect);
        // This is the visible height minus vertical padding. getLineForVertical gives the line
        // under the bottom edge, which callers use as lines per screen. For example, 800 px at 40
        // px per line gives 20.
        int bottom = rect.bottom - rect.top - textView.getPaddingTop() - textView.getPaddingBottom();
        return layout.getLineForVertical(bottom);
    }

    // 텍스트 전체를 읽을 수 없어 히트 위치 부근만을 보여줄 때
    // 이전 히트와 다음 히트간 이동을 위해 히트를 포함한 일정 부분을 표시한다.
    // 이때 히트는 언제나 화면 중앙에 오도록 배치되어야 한다.
    private void showHitPage() {
        // The window reaches up to 1000 characters on either side of abl[curHit], clipped at 0. A
        // hit at 300 gives start 0 and hitOffset 300; a hit at 5000 gives start 4000 and hitOffset
        // 1000.
        int start = Math.max(searchResult.abl[searchResult.curHit] - 1000, 0);
        int hitOffset = Math.min(1000, searchResult.abl[searchResult.curHit]);   // 히트워드 위치.
        // onStart sets textLength to pathText.length(), so the slice ends at the text's end at most.
        int end = Math.min(start+2000, textLength);
        String text = pathText.substring(start, end);
        textView.setText(text);
        // getLayout() and the visible rect are only usable after the new text has been laid out,
        // so the work runs after a delay.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                // 한 화면에 들어가는 라인수
                int linesPerScreen = getLinesPerScreen(layout);
                // This is the last line of the loaded slice, not of the screen.
                int lastVisibleLineNo = layout.getLineForOffset(end-start);
                // 히트 위치의 라인번호
                int hitLineNo = layout.getLineForOffset(hitOffset);
                // 히트 위치가 화면중앙에 보이기 위해 앞에 있어야 할 라인수
                int preLine1 = linesPerScreen/2;
                // 그러면 첫라인번호를 얻을 수 있다.
                int startLineNo = Math.max(hitLineNo - preLine1 - 1, 0);
                // 화면에 들어가야 하는 라인수에서 첫라인부터 히트까지의 라인수를 빼면
                // 히트 뒤로 얼마나 많은 라인들이 남았는지 알 수 있다.
                int bottomVisibleLineNo = linesPerScreen - (hitLineNo - startLineNo + 1);
                // 전체 컨텐츠 기준으로 마지막으로 보여지는 라인번호.
                int lastDisplayedLineNo = Math.min(hitLineNo + bottomVisibleLineNo, lastVisibleLineNo);
                // 라인번호를 실제 끝위치로 바꾼다.
                int scrollStart = layout.getLineStart(startLineNo);
                int scrollEnd = layout.getLineEnd(lastDisplayedLineNo);
                // for page down
                pageStart = start + scrollStart;
                // Layout offsets are relative to the slice, so start is added back to get pathText
                // offsets for paging and highlighting.
                pageEnd = pageStart + (scrollEnd-scrollStart);
                // 진행도를 화면에 표시한다.
                updatePageProgress();
                // 히트워드가 들어간 범위를 하이라이트 한다.
                String pageText = text.substring(scrollStart, scrollEnd);
                // highlightHits replaces the view text with only this page slice.
                highlightHits(pageText);
            }
        }, 200);
    }

    /**
     * Sets pageText as the view text and colours every hit that overlaps pageStart..pageEnd.
     * pageText must begin at pageStart, because span offsets are taken relative to it. Hits that
     * cross a page edge are clipped to the page.
     */
    private void highlightHits(String pageText) {
        if(searchResult == null) return;
        SpannableString spannableString = new SpannableString(pageText);
        for(int i=0; i<searchResult.maxHit; i++) {
            // 현재 화면 보여지고있는 부분만 검사한다.
            if (searchResult.ael[i] >= pageStart && searchResult.abl[i] <= pageEnd) {
                // Each hit gets its own span; setting one span object again on the same Spannable
                // would move it rather than add a second.
                this.highlightSpan = new ForegroundColorSpan(Color.BLUE);
                int spanStart = Math.max(searchResult.abl[i], pageStart);
                int spanEnd = Math.min(searchResult.ael[i], pageEnd);
                spannableString.setSpan(
                        this.highlightSpan, // 칼라 Span
                        spanStart - pageStart, // 시작 위치
                        spanEnd - pageStart, // 종료 위치
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE // Span 적용범위
                );
            }
        }
        textView.setText(spannableString);
    }

    // 현재까지 독서 진행도를 퍼센트로 표시한다.
    private void updatePageProgress() {
        // Progress is the page midpoint over the text length, rounded to one decimal. A page from
        // 4000 to 6000 in a 20000-character text gives 5000/20000 = 25.0%.
        double viewMid = pageEnd + pageStart;
        viewMid /= 2;
        double totalLength = textLength;
        double progress = (viewMid/totalLength) * 100;
        BigDecimal output = new BigDecimal(progress);
        output = output.setScale(1, BigDecimal.ROUND_HALF_UP);
        progress =  output.doubleValue();
        TextView progView = ((EngListActivity)getActivity()).pagerFragment.percentText;
        progView.setText(String.valueOf(progress)+"%");
    }

    /** 히트 단위로 이동한다. 즉, 리스트에서 히트를 선택했거나 탭으로 이동했을 때 */
    public void moveToHit(int direction, int selectedIndex) {
        // With direction 1, selectedIndex is added to curHit; taps pass +1 or -1. Any other
        // direction treats it as an absolute index. The result is clamped to 0..maxHit-1, with a
        // toast at each end.
        if(searchResult == null) return;
        if(searchResult.maxHit < 1) {   // 히트가 없으면 full page에서 처음부터 보여준다.
            if (fullPageMode) {
                loadText(true /*fromtop*/);
            }
            return; // nothing to do
        }

        // direction이 1이면 현재 히트에서 상대 이동하고, 아니면 지정한 인덱스로 이동한다.
        if(direction == 1) {
            searchResult.curHit += selectedIndex;
        } else {
            // 같은 인덱스를 다시 선택한 경우에는 처리하지 않는다. A new, empty view (onStart after a
            // rotation) still loads the hit's page.
            if(searchResult.curHit  == selectedIndex && textView.getText().length() > 0)  return;
            searchResult.curHit = selectedIndex;
        }
        // 이전 또는 다음 히트로 이동하려 할때 한계 범위를 점검한다.
        if (searchResult.curHit < 0) {
            searchResult.curHit = 0;
            Toast.makeText(app,
                    app.getResources().getString(R.string.prog031),
                    Toast.LENGTH_SHORT).show();
        }
        if (searchResult.curHit > searchResult.maxHit - 1) {
            searchResult.curHit = Math.max(0, searchResult.maxHit - 1);
            Toast.makeText(app,
                    app.getResources().getString(R.string.prog032),
                    Toast.LENGTH_SHORT).show();
        }
        // ActionBar 페이지 정보 표시.
        String pageInfo = String.valueOf(searchResult.curHit+1) +"/"+ searchResult.maxHit;
        if(listener!=null) listener.onPageInfo(pageInfo);
        // full page가 아닐 때 처리.
        if(fullPageMode == false) {
            // 강조할 히트 단어 이동
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Layout layout;
                    // This runs after the 200 ms delay, when a layout normally exists. The loop
                    // repeats until getLayout() is non-null.
                    do {
                        layout = textView.getLayout();
                    } while (layout == null);
                    // In scrolling mode onStart set the whole pathText as the view text, so hit
                    // offsets apply directly.
                    int hitLine = layout.getLineForOffset(searchResult.abl[searchResult.curHit]);
                    int hitPositionY = layout.getLineTop(hitLine);
                    // 현재 히트단어가 화면 상단에 오도록 스크롤 시킨다. (상단이라 50정도 띄워놓는다)
                    scrollView.smoothScrollTo(0, Math.max(0, hitPositionY-50));
                }
            }, 200);
        } else {
            showHitPage();
        }
    }

    // full page로 텍스트 보여주기
    // @param fromTop: 대용량 파일을 처음 읽기 시작할 때에는 텍스트를 처음부터 읽어야 한다.
    public void loadText(boolean fromTop) {
        if(pathText == null) return;
        pageStart = pageEnd;
        if(fromTop == true) {
            pageStart = 0;
        } else {            // 페이지다운시에는 현재 스크롤 위치가 중요함.
            // The view is hidden until the delayed runnable trims the slice to whole lines, so the
            // untrimmed slice never shows.
            textView.setVisibility(View.GONE);
            // The current page's end becomes the next page's start.
            pageStart = pageEnd;
        }
        // Up to 2000 characters are loaded; only the lines that fit fully on screen are kept.
        int end = Math.min(pageStart + 2000, textLength);
        int length = end - pageStart;
        String text = pathText.substring(pageStart, pageStart+length);
        textView.setText(text);
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                int linesPerScreen = getLinesPerScreen(layout);
                int lastVisibleLineNo = layout.getLineForOffset(length);
                // 화면 하단에 걸친 줄은 출력하지 않는다.
                int lastLineNo = Math.min(linesPerScreen-1, lastVisibleLineNo);
                int scrollEnd =  layout.getLineEnd(lastLineNo);
                textView.setVisibility(View.VISIBLE);
                // scrollEnd is relative to the slice, so this pageEnd is where the following page
                // starts.
                pageEnd = pageStart + scrollEnd;
                // 진행도를 화면에 표시한다.
                updatePageProgress();
                // 히트워드가 들어간 범위를 하이라이트 한다.
                String pageText = text.substring(0, scrollEnd);
                highlightHits(pageText);
            }
        }, 100);
    }

    // full page 위로 넘기기
    public void loadPrevious() {
        if(pathText == null) return;
        if(pageStart == 0) return;
        // The current page's start becomes the end of the previous page, which is taken from up to
        // 2000 characters before it.
        pageEnd = pageStart;
        // 현재 화면의 첫 위치 직전 텍스트 범위를 가져와서 보여준다.
        int start = Math.max(pageEnd-2000, 0);
        int length = pageEnd - start;
        String text = pathText.substring(start, start+length);
        textView.setVisibility(View.GONE);
        textView.setText(text);
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                int linesPerScreen = getLinesPerScreen(layout);
                int lastVisibleLineNo = layout.getLineForOffset(length);
                // 마지막 줄에서 한 화면 분량만큼 앞선 줄부터 보여준다.
                int lastLineNo = Math.max(lastVisibleLineNo-linesPerScreen+1, 0);
                int scrollStart = layout.getLineStart(lastLineNo);
                int scrollEnd = layout.getLineEnd(lastVisibleLineNo);
                textView.setVisibility(View.VISIBLE);
                // pageStart moves back by exactly the shown length, so pageStart..pageEnd matches
                // the displayed text.
                pageStart = pageEnd - (scrollEnd - scrollStart);

                // 진행도를 화면에 표시한다.
                updatePageProgress();

                // 히트워드가 들어간 범위를 하이라이트 한다.
                String pageText = text.substring(scrollStart, scrollEnd);
                highlightHits(pageText);
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 페이지 정보 통보 리스너 설정.
        if(activity instanceof EngListActivity) {
            // Only an EngListActivity becomes the listener. Other hosts leave it null, and
            // moveToHit then skips the page info.
            listener = (PageInfoListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_eng_detail, container, false);

        // UI 객체.
        scrollView = v.findViewById(R.id.scroll_detail);
        textView =  v.findViewById(R.id.eng_detail);
        textView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.AliceBlue));
        String size = app.prefStore.prefs.getString("font_eng_detail", "16");
        // The size is stored as a string; Float.valueOf throws NumberFormatException on
        // non-numeric text.
        float fSize = Float.valueOf(size);
        textView.setTextSize(fSize);

        // 제스처 핸들러 설정
        gestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are handled only with at most 300 px of horizontal travel, more than 30
                // px of vertical travel and more than 120 px/s vertical speed.
                if (Math.abs(e2.getX() - e1.getX()) > 300) {    // 좌우 움직임은 처리하지 않는다.
                    return false;
                }
                // 아래 -> 윗방향 플링 <- 진행방향.
                if (e1.getY() - e2.getY() > 30 && Math.abs(velocityY) > 120) {
                    // 다음 페이지를 보여준다.
                    loadText(false /* fromTop */);
                }
                // 윗 -> 아래방향 플링 <- 진행방향.
                else if (e1.getY() - e2.getY() < -30 && Math.abs(velocityY) > 120) {
                    // 이전 페이지를 보여준다.
                    loadPrevious();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                if (searchResult != null) {
                    // "bottom" moves to the next hit and any other value to the previous one. Taps
                    // do nothing when there is no searchResult.
                    String dir = getScrollDirection(textView, e.getRawY());
                    if (dir.equalsIgnoreCase("bottom")) {
                        // 화면 하단 터치: 다음 히트
                        moveToHit(1, 1);
                    } else {
                        // 화면 상단 터치: 이전 히트
                        moveToHit(1, -1);
                    }
                }
                return super.onSingleTapConfirmed(e);
            }
        };

        return v;
	}

    @Override
    public void onResume() {
        super.onResume();
        // 글씨크기 재설정.
        String size = app.prefStore.prefs.getString("font_eng_detail", "16");
        float fSize = Float.valueOf(size);
        textView.setTextSize(fSize);
    }

	@Override
	public void onStart() {
		super.onStart();
        // restore로 복귀하는 경우에는 아래 로직을 실행할 필요가 없으므로, unless the view is new
        // and empty, as after a rotation.
        if(this.savedScrollFraction > 0 && textView.getText().length() > 0) return;

        // pathText가 인식되지 않으면 실행하지 않는다.
        if(this.pathText == null) return;

        // 대용량 파일 여부 확인
        String maxSize = app.prefStore.prefs.getString("file_size", "500");
        // From here on, textLength is the character count, used as the slice limit and the
        // progress denominator.
        textLength = pathText.length();
        textView.scrollable = true;
        scrollView.setScrollingEnabled(true);
        // pathText.length()는 byte 사이즈가 아닌 글자 수 이므로, 2배(byte)를 해준다.
        if((textLength * 2) > (Integer.valueOf(maxSize) * 1024)) {
            fullPageMode = true;
            ((EngListActivity)getActivity()).pagerFragment.percentText.setVisibility(View.VISIBLE);
            textView.scrollable = false;
            scrollView.setScrollingEnabled(false); // 전체 full page인 경우 스크롤이 일어나지 않아야 함.
            ((EngListActivity)getActivity()).pagerFragment.pagingButton.setImageResource(R.drawable.page);
        } else {
            fullPageMode = false;
            ((EngListActivity)getActivity()).pagerFragment.percentText.setVisibility(View.INVISIBLE);
            ((EngListActivity)getActivity()).pagerFragment.pagingButton.setImageResource(R.drawable.page_pr);
        }
        // full page가 아니면 전체 텍스트에 히트를 강조해 보여준다.
        if(fullPageMode == false) {
            // Every abl/ael pair must lie inside pathText, or setSpan throws
            // IndexOutOfBoundsException.
            SpannableString spannableString = new SpannableString(pathText);
            if(searchResult != null) {
                for(int i=0; i<searchResult.maxHit; i++) {
                    this.highlightSpan =
                            new ForegroundColorSpan(Color.BLUE);
                    spannableString.setSpan(
                            this.highlightSpan, // 칼라 Span
                            searchResult.abl[i], // 시작 위치
                            searchResult.ael[i], // 종료 위치
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE // Span 적용범위
                    );
                }
            }
            textView.setText(spannableString);
        }
        // If there are no hits and the view is in paged mode, this loads the first page instead.
        moveToHit(0, pendingHit);	// 히트가 지정되었으면 거기로 이동
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	public interface PageInfoListener {
	    /** 
	     * @param info 현재 히트 번호/전체 히트 수 정보를 전달하는 스트링
	     */
	    public void onPageInfo(String info);
	}
}
