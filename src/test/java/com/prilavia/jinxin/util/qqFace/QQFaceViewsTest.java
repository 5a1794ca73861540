/*
 * Tests how QQ face codes in text become image spans. QQFaceTextView replaces codes in chat text.
 * QQFaceEditText, through QQFaceGridFragment's input and backspace, inserts and deletes whole
 * codes at the cursor. QQFaceGridAdapter shows each face of a page at the layout's face size.
 * Every check reads the QQFaceSpan objects over the view's text.
 */
package com.prilavia.jinxin.util.qqFace;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.GridView;
import android.widget.TextView;

import com.prilavia.jinxin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QQFaceViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Collects every QQFaceSpan over the whole text.
     */
    private static QQFaceSpan[] spans(TextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), QQFaceSpan.class);
    }

    @Test
    public void chatTextShowsACodeAsItsImageAndLeavesPlainTextAlone() {
        QQFaceTextView view = new QQFaceTextView(context);
        // With the face size at 40, the span's drawable must be 40 wide.
        view.setQQFaceSize(40);
        view.setText("ok/::Cno");

        QQFaceSpan[] faces = spans(view);
        assertEquals(1, faces.length);
        Spanned text = (Spanned) view.getText();
        // The span covers offsets 2 to 6, the four chars "/::C", and leaves "ok" and "no" as text.
        assertEquals(2, text.getSpanStart(faces[0]));
        assertEquals(6, text.getSpanEnd(faces[0]));
        assertEquals(R.raw.cry, faces[0].getResourceId());
        assertEquals(40, faces[0].getDrawable().getBounds().width());

        // "/:" followed by text that matches no code stays plain, with no span.
        view.setText("up 12.5% /: not a face");
        assertEquals(0, spans(view).length);
        assertEquals("up 12.5% /: not a face", view.getText().toString());
    }

    @Test
    public void inputBoxShowsAPickedFaceAndBackspaceRemovesItWhole() {
        QQFaceEditText input = new QQFaceEditText(context);
        input.setText("hi");
        // Puts the cursor at the end, where input inserts the face.
        input.setSelection(2);
        QQFace rose = new QQFace();
        rose.setName("/:rose");

        QQFaceGridFragment.input(input, rose);
        // The text keeps the code, which is what the chat sends.
        assertEquals("hi/:rose", input.getText().toString());
        QQFaceSpan[] faces = spans(input);
        assertEquals(1, faces.length);
        assertEquals(2, input.getText().getSpanStart(faces[0]));
        assertEquals(R.raw.mg, faces[0].getResourceId());

        // One backspace removes all seven chars of "/:rose" and its span, not just the last char.
        QQFaceGridFragment.backspace(input);
        assertEquals("hi", input.getText().toString());
        assertEquals(0, spans(input).length);
    }

    @Test
    public void faceGridShowsEachFaceAtTheLayoutsFaceSize() {
        QQFace[] faces = new QQFace[2];
        faces[0] = new QQFace();
        faces[0].setName("/:heart");
        faces[1] = new QQFace();
        faces[1].setName("/:dlt");
        QQFaceGridAdapter adapter = new QQFaceGridAdapter(context, faces);
        GridView parent = new GridView(context);
        // The face size is 28dp, converted to pixels with the test display's metrics.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                context.getResources().getDisplayMetrics());

        QQFaceSpan[] heart = spans((TextView) adapter.getView(0, null, parent));
        QQFaceSpan[] backspace = spans((TextView) adapter.getView(1, null, parent));
        assertEquals(R.raw.xin, heart[0].getResourceId());
        assertEquals(size, heart[0].getDrawable().getBounds().height());
        // The "/:dlt" cell shows the backspace drawable instead of a face.
        assertEquals(R.drawable.qqface_backspace_back_normal, backspace[0].getResourceId());
    }
}
