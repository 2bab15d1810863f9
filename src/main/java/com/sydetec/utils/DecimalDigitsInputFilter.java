package com.sydetec.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets a field hold an unsigned number with at most the given digits before and after the decimal
 * point. With no digits after it, the point itself is refused. An edit that would break this is
 * dropped.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBeforePoint, int digitsAfterPoint) {
        String fraction = digitsAfterPoint > 0 ? "(\\.[0-9]{0," + digitsAfterPoint + "})?" : "";
        pattern = Pattern.compile("[0-9]{0," + digitsBeforePoint + "}" + fraction);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return pattern.matcher(result).matches() ? null : "";
    }
}
