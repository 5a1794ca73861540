/*
 * Shows a grid of the face codes from the biaoqingSimble array and forwards taps to a host
 * implementing the nested item and backspace listeners. When a height has been stored,
 * onViewCreated sizes the grid and its columns from it, then fills a QQFaceGridAdapter with QQFace
 * objects built by createQQFace. onAttach must find a host before taps arrive. The "/:dlt" entry
 * is routed to the backspace listener and every other entry to the item listener. The static input
 * and backspace helpers apply a chosen face code to an EditText or delete one character from it.
 */
package com.prilavia.jinxin.util.qqFace;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.prilavia.jinxin.R;

public class QQFaceGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * These static fields are shared by all instances, and gridView holds the grid from the last
     * onViewCreated.
     */
    static GridView gridView;
    /**
     * -1 marks an unknown height, in which case the grid keeps the size and columns set in its
     * layout.
     */
    static int keyboardHeight = -1;
    QQFace[] qqFace;
    private static Fragment parentFragment;

    private OnQQFaceItemClickedListener onQQFaceItemClickedListener;
    private OnQQFaceBackspaceClickedListener onQQFaceBackspaceClickedListener;

    public static QQFaceGridFragment newInstance(Fragment parent) {
        QQFaceGridFragment fragment = new QQFaceGridFragment();
        // Stored statically so that onAttach can use this parent when getParentFragment() is not a
        // listener.
        parentFragment = parent;
        return fragment;
    }

    public static QQFaceGridFragment newInstance() {
        QQFaceGridFragment fragment = new QQFaceGridFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView)view.findViewById(R.id.QQFace_GridView);
        if(keyboardHeight > 0){
            ViewGroup.LayoutParams gridViewParams = gridView.getLayoutParams();
            gridViewParams.height = keyboardHeight;
            Log.v("TestIn", "keyboardHeight===" + keyboardHeight);
            gridView.setLayoutParams(gridViewParams);
            // Integer division picks the column count: for example 300 / 30 = 10 and 36 / 10 = 3
            // columns.
            int numHColumns = keyboardHeight / 30;
            int numColumns = 36 / numHColumns;
            gridView.setNumColumns(numColumns);
        }
        // qqFace must be filled before the adapter is created from it.
        createQQFace();
        gridView.setAdapter(new QQFaceGridAdapter(view.getContext(), qqFace));
        gridView.setOnItemClickListener(this);
    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static void setKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight < 0) {
            QQFaceGridFragment.keyboardHeight = keyboardHeight;
            if(keyboardHeight > 0){
                ViewGroup.LayoutParams gridViewParams = gridView.getLayoutParams();
                gridViewParams.height = keyboardHeight;
                gridView.setLayoutParams(gridViewParams);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fallback parent is getParentFragment() when it implements the item listener,
        // otherwise the static parent from newInstance(parent). The activity is still checked
        // before either.
        Fragment parentFragment = getParentFragment() instanceof OnQQFaceItemClickedListener
                ? getParentFragment() : QQFaceGridFragment.parentFragment;
        // Whichever host is chosen is cast to both listener types, so it must implement the
        // backspace listener as well.
        if (activity instanceof OnQQFaceItemClickedListener) {
            onQQFaceItemClickedListener = (OnQQFaceItemClickedListener) activity;
            onQQFaceBackspaceClickedListener = (OnQQFaceBackspaceClickedListener) activity;
        } else if (parentFragment != null && parentFragment instanceof OnQQFaceItemClickedListener) {
            onQQFaceItemClickedListener = (OnQQFaceItemClickedListener) parentFragment;
            onQQFaceBackspaceClickedListener = (OnQQFaceBackspaceClickedListener) parentFragment;
        } else {
            // Attaching fails when neither the activity nor a parent can receive taps.
            throw new IllegalArgumentException(getParentFragment() + " must implement interface "
                    + OnQQFaceItemClickedListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        // Only the item listener is cleared, and onItemClick checks that one, so taps after
        // detaching do nothing.
        onQQFaceItemClickedListener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onQQFaceItemClickedListener != null) {
            QQFace qqFace = (QQFace) parent.getItemAtPosition(position);
            // "/:dlt" is the backspace entry of the face grid
            if (qqFace.getName().equals("/:dlt")) {
                onQQFaceBackspaceClickedListener.onEmojiconBackspaceClicked(view);
            } else {
                onQQFaceItemClickedListener.OnQQFaceItemClicked((QQFace) parent.getItemAtPosition(position));
            }
        }
    }

    /**
     * When there is no selection (start below 0) the code is appended. Otherwise it replaces the
     * selected range, with min and max reordering a reversed selection such as 7..3 to 3..7. An
     * empty selection inserts the code at the cursor.
     */
    public static void input(EditText editText, QQFace qqFace) {
        if (editText == null || qqFace == null) {
            return;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(qqFace.getName());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end), qqFace.getName(), 0,
                    qqFace.getName().length());
        }
    }

    public static void backspace(EditText editText) {
        // Builds a key-down event (action 0) for KEYCODE_DEL marked as a soft-keyboard key, so the
        // EditText removes text as a real delete key would.
        KeyEvent event = new KeyEvent(0, 0, 0,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    public void createQQFace() {
        // Objects keep the array order, so grid position i is array entry i.
        String qqface[] = this.getResources().getStringArray(R.array.biaoqingSimble);
        qqFace = new QQFace[qqface.length];
        for(int i=0; i<qqface.length; i++) {
            qqFace[i] = new QQFace();
            qqFace[i].setName(qqface[i]);
        }
    }

    public OnQQFaceItemClickedListener getOnQQFaceItemClickedListener() {
        return onQQFaceItemClickedListener;
    }

    public void setOnQQFaceItemClickedListener(OnQQFaceItemClickedListener onQQFaceItemClickedListener) {
        this.onQQFaceItemClickedListener = onQQFaceItemClickedListener;
    }

    public OnQQFaceBackspaceClickedListener getOnQQFaceBackspaceClickedListener() {
        return onQQFaceBackspaceClickedListener;
    }

    public void setOnQQFaceBackspaceClickedListener(OnQQFaceBackspaceClickedListener onQQFaceBackspaceClickedListener) {
        this.onQQFaceBackspaceClickedListener = onQQFaceBackspaceClickedListener;
    }

    public interface OnQQFaceBackspaceClickedListener{
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnQQFaceItemClickedListener {
        void OnQQFaceItemClicked(QQFace qqface);
    }

}
