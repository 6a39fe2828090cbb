package com.example.globalshop.api.economy;

import java.util.OptionalLong;

/**
 * Display / parse helper for the currency's <em>minor units</em> (the values
 * {@link EconomyService} works in).
 * <p>
 * {@link #configure} sets the display scale: {@code minorUnitsPerMajor = 100} renders
 * {@code 12345} as {@code "123.45"}; {@code 1} means minor units <em>are</em> the major unit and
 * no decimals are shown. The {@link #currencyName} is appended by {@link #formatWithName}.
 * <p>
 * A typed amount with more non-zero decimals than the scale holds is a parse failure, not a
 * silent rounding.
 */
public final class MoneyFormat {

    /**
     * These defaults equal configure(100, "Gold"): scale 100 with 2 decimals.
     */
    private static volatile int scale = 100;
    private static volatile int decimals = 2;
    private static volatile String currencyName = "Gold";

    private MoneyFormat() {
    }

    /**
     * Set the display scale and the currency label shown by {@link #formatWithName}.
     *
     * @param minorUnitsPerMajor minor units per one major unit (clamped to {@code >= 1}); the
     *                           largest power of ten not above it is kept
     * @param name               the currency label (e.g. {@code "Gold"}); null or blank falls back
     */
    public static void configure(int minorUnitsPerMajor, String name) {
        // For example, configure(250, …) gives scale 100 with 2 decimals. configure(0, …) gives
        // scale 1 with no decimals.
        int per = Math.max(1, minorUnitsPerMajor);
        int digits = 0;
        long s = 1;
        // Because per is at most Integer.MAX_VALUE, s stops at 1_000_000_000 (9 decimals), which
        // still fits the int cast below.
        while (s * 10 <= per && s <= 1_000_000_000L) {
            s *= 10;
            digits++;
        }
        scale = (int) s;
        decimals = digits;
        currencyName = (name == null || name.isBlank()) ? "Gold" : name;
    }

    /** @return the configured minor units per one major unit */
    public static int scale() {
        return scale;
    }

    /** @return the number of displayed decimal places derived from {@link #scale} */
    public static int decimals() {
        return decimals;
    }

    /** @return the configured currency label */
    public static String currencyName() {
        return currencyName;
    }

    /**
     * Render an amount of minor units as a plain decimal number, e.g. {@code 12345 -> "123.45"}.
     * Negative values render with a leading '-'; {@link Long#MIN_VALUE} is clamped to the magnitude of
     * {@link Long#MAX_VALUE}.
     */
    public static String format(long minorUnits) {
        // Read the configuration once into locals for this call.
        int s = scale;
        int d = decimals;
        StringBuilder sb = new StringBuilder(24);
        long value = minorUnits;
        if (value < 0) {
            sb.append('-');
            // Negating Long.MIN_VALUE overflows; clamp so the magnitude stays representable.
            value = value == Long.MIN_VALUE ? Long.MAX_VALUE : -value;
        }
        long major = value / s;
        long fraction = value % s;
        sb.append(major);
        if (d > 0) {
            sb.append('.');
            String frac = Long.toString(fraction);
            // For example, 12305 at scale 100 gives major 123 and fraction 5, padded to "05", so
            // the output is "123.05".
            for (int i = frac.length(); i < d; i++) sb.append('0'); // left-pad the fraction
            sb.append(frac);
        }
        return sb.toString();
    }

    /**
     * {@link #format(long)} plus the currency label, e.g. {@code 12345 -> "123.45 Gold"}.
     */
    public static String formatWithName(long minorUnits) {
        return format(minorUnits) + " " + currencyName;
    }

    /**
     * Compact M / B / T view of major units. Under one million major units it defers to
     * {@link #format(long)}; beyond that it abbreviates to one decimal, e.g. {@code 1.2B}, {@code 3.4T}.
     */
    public static String formatCompact(long minorUnits) {
        int s = scale;
        // Division truncates toward zero, so -150 at scale 100 gives major -1.
        long major = minorUnits / s; // scale >= 1 always, so no division-by-zero
        boolean negative = major < 0;
        // |major| without the Math.abs(Long.MIN_VALUE) overflow; clamp so the magnitude stays representable.
        long absolute = (major == Long.MIN_VALUE) ? Long.MAX_VALUE : Math.abs(major);
        // Below one million major units the output keeps every decimal, for example "999999.99".
        if (absolute < 1_000_000L) {
            return format(minorUnits);
        }
        long divisor;
        String suffix;
        if (absolute >= 1_000_000_000_000L) {
            divisor = 1_000_000_000_000L;
            suffix = "T";
        } else if (absolute >= 1_000_000_000L) {
            divisor = 1_000_000_000L;
            suffix = "B";
        } else {
            divisor = 1_000_000L;
            suffix = "M";
        }
        long whole = absolute / divisor;
        // The tenth is truncated, not rounded: 1_999_999 major units gives whole 1 and tenth 9,
        // shown as "1.9M".
        long tenth = (absolute % divisor) * 10 / divisor; // one decimal place
        return (negative ? "-" : "") + whole + "." + tenth + suffix;
    }

    /**
     * Parse a typed amount into a non-negative count of minor units, or empty when it isn't a
     * valid amount under the current {@link #scale}.
     * <p>Commas, underscores and spaces are ignored and a leading '+' is allowed. Extra decimals
     * beyond the scale must be zeros: with no decimals, {@code "12.5"} is rejected rather than
     * rounded to {@code 12}.</p>
     */
    public static OptionalLong parse(String raw) {
        if (raw == null) {
            return OptionalLong.empty();
        }
        int s = scale;     // read once for this call
        int d = decimals;
        String text = raw.trim()
                .replace(",", "")
                .replace("_", "")
                .replace(" ", "");
        // Amounts must be non-negative, so a leading '-' is rejected here instead of being parsed.
        if (text.isEmpty() || text.startsWith("-")) {
            return OptionalLong.empty();
        }
        if (text.startsWith("+")) {
            text = text.substring(1);
            if (text.isEmpty()) {
                return OptionalLong.empty();
            }
        }
        int dot = text.indexOf('.');
        String majorPart = dot < 0 ? text : text.substring(0, dot);
        String fractionPart = dot < 0 ? "" : text.substring(dot + 1);
        // A bare "." is rejected, but ".5" and "5." are accepted because only one side is empty.
        if (majorPart.isEmpty() && fractionPart.isEmpty()) {
            return OptionalLong.empty();
        }
        // isDigits accepts the empty string, so an empty major or fraction part gets through this
        // check.
        if (!isDigits(majorPart) || !isDigits(fractionPart)) {
            return OptionalLong.empty();
        }
        // With 2 decimals, "1.250" becomes "1.25", while "1.255" is rejected because the dropped
        // digit is not zero.
        if (fractionPart.length() > d) {
            for (int i = d; i < fractionPart.length(); i++) {
                if (fractionPart.charAt(i) != '0') {
                    return OptionalLong.empty();
                }
            }
            fractionPart = fractionPart.substring(0, d);
        }
        try {
            // A major part too long for a long throws NumberFormatException, which the catch below
            // turns into empty.
            long major = majorPart.isEmpty() ? 0L : Long.parseLong(majorPart);
            long minor = 0L;
            if (!fractionPart.isEmpty()) {
                minor = Long.parseLong(fractionPart);
                // With 2 decimals, "1.5" gives minor 5, which is padded to 50, for a total of 150.
                for (int i = fractionPart.length(); i < d; i++) {
                    minor = Math.multiplyExact(minor, 10); // pad to the unit's decimals
                }
            }
            // For example, "123.45" at scale 100 gives 123 × 100 + 45 = 12345.
            long total = Math.addExact(Math.multiplyExact(major, s), minor);
            return total < 0 ? OptionalLong.empty() : OptionalLong.of(total);
        } catch (ArithmeticException | NumberFormatException e) {
            return OptionalLong.empty(); // overflow is treated like malformed input
        }
    }

    private static boolean isDigits(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9')
                return false;
        }
        return true;
    }
}
