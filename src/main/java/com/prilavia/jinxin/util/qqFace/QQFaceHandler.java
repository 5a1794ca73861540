/*
 * Turns face codes inside a Spannable into image spans. Each code from the biaoqingSimble array is
 * searched for in the text, and every match is covered by a QQFaceSpan built from the resource
 * that qqFaceMap gives for that code. The spans are set on the passed text in place, so the caller
 * needs a mutable Spannable such as a SpannableStringBuilder and gets nothing back.
 */
package com.prilavia.jinxin.util.qqFace;

import android.content.Context;
import android.text.Spannable;

import com.prilavia.jinxin.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QQFaceHandler {

    /**
     * Keys are face codes exactly as they appear in text, and values are the resource for each.
     * "/:dlt", the backspace entry, is the one key mapped to a drawable rather than a raw
     * resource.
     */
    private static final HashMap<String, Integer> qqFaceMap = new HashMap<String, Integer>();
    static {
        qqFaceMap.put("/:,@o", R.raw.am);
        qqFaceMap.put("/::d", R.raw.baiy);
        qqFaceMap.put("/::x", R.raw.bz);
        qqFaceMap.put("/::C", R.raw.cry);
        qqFaceMap.put("/::-S", R.raw.curse);
        qqFaceMap.put("/::H", R.raw.cy);
        qqFaceMap.put("/::,@", R.raw.db);
        qqFaceMap.put("/::B", R.raw.envy);
        qqFaceMap.put("/:,@f", R.raw.fd);
        qqFaceMap.put("/::@", R.raw.fn);
        qqFaceMap.put("/::-|", R.raw.gg);
        qqFaceMap.put("/::L", R.raw.lh);
        qqFaceMap.put("/::+", R.raw.mad);
        qqFaceMap.put("/:rose", R.raw.mg);
        qqFaceMap.put("/::O", R.raw.ohmy);
        qqFaceMap.put("/::!", R.raw.panic);
        qqFaceMap.put("/:8-)", R.raw.proud);
        qqFaceMap.put("/::~", R.raw.pz);
        qqFaceMap.put("/:,@Q", R.raw.qdl);
        qqFaceMap.put("/:strong", R.raw.qiang);
        qqFaceMap.put("/:xx", R.raw.qiao);
        qqFaceMap.put("/::(", R.raw.sad);
        qqFaceMap.put("/:,@!", R.raw.shuai);
        qqFaceMap.put("/:,@S", R.raw.shy);
        qqFaceMap.put("/::Z", R.raw.sleep);
        qqFaceMap.put("/::\\)", R.raw.wx);
        qqFaceMap.put("/:,@P", R.raw.tx);
        qqFaceMap.put("/::P", R.raw.tp);
        qqFaceMap.put("/::T", R.raw.tuu);
        qqFaceMap.put("/:share", R.raw.ws);
        qqFaceMap.put("/:@x", R.raw.xia);
        qqFaceMap.put("/:heart", R.raw.xin);
        qqFaceMap.put("/:,@x", R.raw.xu);
        qqFaceMap.put("/:,@@", R.raw.yun);
        qqFaceMap.put("/::Q", R.raw.zhem);
        qqFaceMap.put("/:bye", R.raw.zj);
        qqFaceMap.put("/:dlt", R.drawable.qqface_backspace_back_normal);
    }

    public static void addQQFace(Context context, Spannable text, int qqFaceSize) {
        String qqface[] = context.getResources().getStringArray(R.array.biaoqingSimble);

        int length = text.length();
        // Empty text has nothing to match, so it is left untouched.
        if(length == 0){
            return;
        }else{
            // drop old face spans before applying new ones
            QQFaceSpan[] qqFaceSpan = text.getSpans(0,  length, QQFaceSpan.class);
            for (int i = 0; i < qqFaceSpan.length; i++) {
                text.removeSpan(qqFaceSpan[i]);
            }
            for (int i = 0; i < qqface.length; i++) {
                // Pattern.quote makes characters such as ( ) + | and ! in a code match literally.
                Pattern pattern = Pattern.compile(Pattern.quote(qqface[i]));
                Matcher matcher = pattern.matcher(text);
                while(matcher.find()){
                    // The indexOf scan covers every occurrence of this code. For "/:bye/:bye" it
                    // spans 0..5, searches again from 5, spans 5..10, then searches from 10 and
                    // stops at -1.
                    int start = text.toString().indexOf(qqface[i]);
                    while(start >= 0) {
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted right at either edge of a
                        // code outside its span.
                        text.setSpan(new QQFaceSpan(context, qqFaceMap.get(qqface[i]), qqFaceSize), start,
                                start + qqface[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = text.toString().indexOf(qqface[i], start + qqface[i].length());
                    }
                }
            }
        }
    }

}
