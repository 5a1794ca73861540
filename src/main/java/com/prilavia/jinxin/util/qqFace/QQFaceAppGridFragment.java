/*
 * Shows the face codes from the biaoqingSimble string array in a grid and passes taps to a host
 * that implements the two nested listener interfaces. onViewCreated sizes the grid from the static
 * keyboardHeight, builds one QQFace per array entry through createQQFace, and hands them to a
 * QQFaceGridAdapter. onAttach chooses the host before any tap can arrive. A tap on the "/:dlt"
 * entry goes to the backspace listener and any other tap goes to the item listener. The static
 * input and backspace helpers write a face code into an EditText or delete one character from it.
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

public class QQFaceAppGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * gridView, keyboardHeight and parentFragment are static, so every instance shares them, and
     * gridView refers to the grid of the most recently created view.
     */
    static GridView gridView;
    /**
     * -1 means no height is known, and onViewCreated then keeps the layout's own grid height and
     * column count.
     */
    static int keyboardHeight = -1;
    QQFace[] qqFace;
    private static Fragment parentFragment;

    private OnQQFaceItemClickedListener onQQFaceItemClickedListener;
    private OnQQFaceBackspaceClickedListener onQQFaceBackspaceClickedListener;

    public static QQFaceAppGridFragment newInstance(Fragment parent) {
        QQFaceAppGridFragment fragment = new QQFaceAppGridFragment();
        // The parent is kept in a static field so onAttach can fall back to it when
        // getParentFragment() does not implement the item listener.
        parentFragment = parent;
        return fragment;
    }

    public static QQFaceAppGridFragment newInstance() {
        QQFaceAppGridFragment fragment = new QQFaceAppGridFragment();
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
            // The column count comes from two integer divisions: a height of 240 gives 240 / 30 =
            // 8, then 36 / 8 = 4 columns.
            int numHColumns = keyboardHeight / 30;
            int numColumns = 36 / numHColumns;
            gridView.setNumColumns(numColumns);
        }
        // The face array must exist before the adapter is built, because the adapter is handed
        // qqFace directly.
        createQQFace();
        gridView.setAdapter(new QQFaceGridAdapter(view.getContext(), qqFace));
        gridView.setOnItemClickListener(this);
    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static void setKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight < 0) {
            QQFaceAppGridFragment.keyboardHeight = keyboardHeight;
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
        // Hosts are tried in this order: the activity, then getParentFragment(), then the static
        // parent. The chosen host is cast to both listener types, so it must implement both.
        if (activity instanceof OnQQFaceItemClickedListener) {
            onQQFaceItemClickedListener = (OnQQFaceItemClickedListener) activity;
            onQQFaceBackspaceClickedListener = (OnQQFaceBackspaceClickedListener) activity;
        } else if (getParentFragment() instanceof OnQQFaceItemClickedListener) {
            onQQFaceItemClickedListener = (OnQQFaceItemClickedListener) getParentFragment();
            onQQFaceBackspaceClickedListener = (OnQQFaceBackspaceClickedListener) getParentFragment();
        } else if (parentFragment != null && parentFragment instanceof OnQQFaceItemClickedListener) {
            onQQFaceItemClickedListener = (OnQQFaceItemClickedListener) parentFragment;
            onQQFaceBackspaceClickedListener = (OnQQFaceBackspaceClickedListener) parentFragment;
        } else {
            // With no host that implements the item listener, taps would have nowhere to go, so
            // attaching fails.
            throw new IllegalArgumentException(getParentFragment() + " must implement interface "
                    + OnQQFaceItemClickedListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        // Only the item listener is cleared. Because onItemClick tests that listener, any tap
        // after detaching is ignored.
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
     * With no selection (start below 0) the face code is appended. Otherwise it replaces the
     * selected range. Min and max put a reversed selection such as 5..2 into the order 2..5, and
     * an empty selection simply inserts the code at the cursor.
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
        // Builds a key-down event (action 0) for the delete key, flagged as coming from the soft
        // keyboard, so the EditText deletes just as if that key had been pressed.
        KeyEvent event = new KeyEvent(0, 0, 0,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    public void createQQFace() {
        // Entries keep their array order, so grid position i shows array entry i.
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
