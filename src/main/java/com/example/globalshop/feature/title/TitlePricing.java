package com.example.globalshop.feature.title;

/**
 * How much a title costs, counted per character.
 *
 * Everything that is not a letter, a digit or a space is "special": symbols,
 * emoji, punctuation. Special characters are priced at their own tier.
 */
public final class TitlePricing {

    private TitlePricing() {}

    /** Result of pricing one title. {@code ordinary + special} is its length. */
    public record Quote(int ordinary, int special, long total) {

        public int length() {
            return ordinary + special;
        }
    }

    /** True when the character belongs to the special tier. */
    public static boolean isSpecial(int codePoint) {
        // A space counts as ordinary, even though it is neither a letter nor a digit.
        return codePoint != ' ' && !Character.isLetterOrDigit(codePoint);
    }

    /** Counts each code point once, in its tier, and prices the total. */
    public static Quote quote(String text, long ordinaryPrice, long specialPrice) {
        int ordinary = 0;
        int special = 0;
        for (int index = 0; index < text.length(); ) {
            int codePoint = text.codePointAt(index);
            if (isSpecial(codePoint)) special++;
            else ordinary++;
            // Stepping by charCount counts a surrogate pair as one character, priced once.
            index += Character.charCount(codePoint);
        }
        // The int counts are widened to long by the multiplication. For example, "Ace!" at 10/50
        // gives 3*10 + 1*50 = 80.
        long total = ordinary * ordinaryPrice + special * specialPrice;
        return new Quote(ordinary, special, total);
    }
}
