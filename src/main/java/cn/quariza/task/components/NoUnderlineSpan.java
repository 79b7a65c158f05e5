/*
 * Span that switches off underlining on the paint of whatever text it covers.
 */
package cn.quariza.task.components;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderlineSpan extends UnderlineSpan {
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setUnderlineText(false);
    }
}
