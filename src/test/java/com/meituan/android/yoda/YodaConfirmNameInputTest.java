/*
 * Drives the name-completion input of the confirm page with key events under Robolectric and
 * checks the text it holds and what it draws. Each test inflates the page layout, finds the input
 * view and sets it up through its chained setters. It then sends presses through press and reads
 * the result back, either with getFullStr or by drawing onto a canvas that records text.
 */
package com.meituan.android.yoda;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.meituan.android.yoda.widget.view.TextSuccessInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The name confirm page's input: a masked name "A***" shows prefix A and three slots to fill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YodaConfirmNameInputTest {

    /**
     * Sends a full press as a down event followed by an up event, the same pair a hardware key
     * produces, so a handler acting on either edge is exercised.
     */
    private static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void rightArrowStopsAtTheEndOfTheEnteredText() {
        View page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.yoda_fragment_completename, null);
        TextSuccessInputView input = (TextSuccessInputView) page.findViewById(R.id.yoda_cn_textSuccessInputView);
        // Prefix A with three slots: getFullStr is expected to return the prefix followed by the
        // entered characters, so a full entry is four characters long.
        input.setInputType(InputType.TYPE_CLASS_TEXT).setHideKeyboardWhenFull(true).setPrefix("A").setInputCount(3);

        press(input, KeyEvent.KEYCODE_1);
        // After 1, the caret sits at the end of the entered text, so the right arrow has nowhere
        // to go; if it moved on into an empty slot, 2 and 3 would land elsewhere and A123 would
        // not hold.
        press(input, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(input, KeyEvent.KEYCODE_2);
        press(input, KeyEvent.KEYCODE_3);

        assertEquals("A123", input.getFullStr());
    }

    @Test
    public void inputClearedWhenFullTakesAFreshEntry() {
        View page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.yoda_fragment_completename, null);
        TextSuccessInputView input = (TextSuccessInputView) page.findViewById(R.id.yoda_cn_textSuccessInputView);
        // A one-element array lets the lambda flip the flag, so only the first full entry is
        // cleared; without it every full entry would be wiped and the loop would end empty.
        boolean[] retried = {false};
        input.setInputType(InputType.TYPE_CLASS_TEXT).setPrefix("A").setInputCount(3).setBoolCallback(full -> {
            // the first full entry is refused and cleared, as for a retry
            if (full && !retried[0]) {
                retried[0] = true;
                input.clearInput();
            }
        });

        // Six presses trace as follows: 1, 2 and 3 fill the three slots, the callback sees full
        // and clears them, then 4, 5 and 6 fill them again and are kept because retried is already
        // true.
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6}) {
            press(input, key);
        }

        assertEquals("A456", input.getFullStr());
    }

    @Test
    public void aNumberPasswordTypeDrawsNoneOfItsDigits() {
        View page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.yoda_fragment_completename, null);
        TextSuccessInputView input = (TextSuccessInputView) page.findViewById(R.id.yoda_cn_textSuccessInputView);
        // A number class with the password variation and two slots, with no prefix set.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD).setInputCount(2);
        press(input, KeyEvent.KEYCODE_1);
        press(input, KeyEvent.KEYCODE_2);

        List<String> texts = new ArrayList<>();
        // A 10 by 10 bitmap is enough because only drawText calls are recorded, not pixels; the
        // override collects each string passed to it without drawing it.
        input.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        // An empty list means drawText was never called while drawing the view, so neither entered
        // digit was drawn as text.
        assertEquals("[]", texts.toString());
    }
}
