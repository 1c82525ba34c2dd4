/*
 * Builds a ColorStateList from a color selector XML resource. inflate moves the parser to the
 * first start tag and passes it to parseSelector. parseSelector turns each direct item child into
 * one color and one state spec, collected in two parallel arrays that grow as needed. An item's
 * color may point to another color state list; in that case inflate is called recursively and that
 * list's default color is used. An optional alpha multiplier and an L* target then adjust each
 * color, the L* target through a nested binary search over CAM chroma and tone.
 */
package app.rummy.support;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import app.rummy.apk.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import attrs.StyleableAttrs;
import ranges.NumberRanges;

public abstract class ColorStateListInflater {
    /**
     * One TypedValue per thread, reused by parseSelector for every resource lookup instead of
     * allocating one per item. Its type is read before any nested inflate runs, so a recursive
     * call on the same thread that overwrites it does no harm.
     */
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Skips everything before the first start tag and throws XmlPullParserException when the
     * document ends without one. The AttributeSet is a view of the parser, so parseSelector reads
     * the attributes of whichever tag the parser is on.
     */
    public static ColorStateList inflate(Resources res, XmlResourceParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
        int next;
        AttributeSet attrs = Xml.asAttributeSet(parser);
        do {
            next = parser.next();
            if (next == XmlPullParser.START_TAG) {
                break;
            }
        } while (next != XmlPullParser.END_DOCUMENT);
        if (next == XmlPullParser.START_TAG) {
            return parseSelector(res, parser, attrs, theme);
        }
        throw new XmlPullParserException("No start tag found");
    }

    /**
     * Requires the current tag to be "selector". Reads children until the end tag that closes the
     * selector, where depth drops below innerDepth, or until the document ends. Items keep their
     * document order, and ColorStateList uses the first spec that matches.
     */
    public static ColorStateList parseSelector(Resources res, XmlResourceParser parser, AttributeSet attrs,
            Resources.Theme theme) throws IOException, XmlPullParserException {
        String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Depth of direct children of the selector; deeper tags are never read as items.
        int innerDepth = parser.getDepth() + 1;
        // Initial capacity of 20 for both arrays; they are grown further down only when an item
        // would overflow them.
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[20];
        int listSize = 0;
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int depth = parser.getDepth();
            if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                break;
            }
            if (type == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
                int[] itemAttrs = StyleableAttrs.COLOR_STATE_LIST_ITEM;
                TypedArray array;
                // Without a theme, attributes are resolved against the resources alone, so theme
                // attribute references are not resolved.
                if (theme == null) {
                    array = res.obtainAttributes(attrs, itemAttrs);
                } else {
                    array = theme.obtainStyledAttributes(attrs, itemAttrs, 0, 0);
                }
                // Index 0 is the attribute this method reads as the color; -1 means it is not a
                // resource reference, so it is read directly as a color.
                int resourceId = array.getResourceId(0, -1);
                int color;
                if (resourceId != -1) {
                    ThreadLocal<TypedValue> cache = typedValueCache;
                    TypedValue value = cache.get();
                    if (value == null) {
                        value = new TypedValue();
                        cache.set(value);
                    }
                    // resolveRefs is true, so reference chains are followed to the final value
                    // before its type is checked.
                    res.getValue(resourceId, value, true);
                    int valueType = value.type;
                    // Plain color integers; anything else may be a nested color state list
                    if (valueType < TypedValue.TYPE_FIRST_COLOR_INT || valueType > TypedValue.TYPE_LAST_COLOR_INT) {
                        // Any failure to inflate the resource as a nested list falls back to
                        // reading the attribute as a plain color, and then to magenta.
                        try {
                            color = inflate(res, res.getXml(resourceId), theme).getDefaultColor();
                        } catch (Exception e) {
                            color = array.getColor(0, Color.MAGENTA);
                        }
                    } else {
                        color = array.getColor(0, Color.MAGENTA);
                    }
                } else {
                    color = array.getColor(0, Color.MAGENTA);
                }
                float alphaMod;
                // Alpha multiplier comes from index 1 when present, otherwise from index 3,
                // otherwise 1.0, which leaves alpha unchanged.
                if (array.hasValue(1)) {
                    alphaMod = array.getFloat(1, 1.0F);
                } else if (array.hasValue(3)) {
                    alphaMod = array.getFloat(3, 1.0F);
                } else {
                    alphaMod = 1.0F;
                }
                float lStar;
                // Index 2 is used only on API 31 and later, and only when it is set; otherwise
                // index 4 is used. The default -1 falls outside 0..100 and so turns the L* step
                // off.
                if (Build.VERSION.SDK_INT >= 31 && array.hasValue(2)) {
                    lStar = array.getFloat(2, -1.0F);
                } else {
                    lStar = array.getFloat(4, -1.0F);
                }
                // Recycled after the last read; the array must not be touched after this.
                array.recycle();
                // Every attribute on the item other than the color, alpha and lStar ones counts as
                // a state. A true value adds the attribute id, and a false value adds the negated
                // id, which ColorStateList reads as "this state must be absent".
                int attributeCount = attrs.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int stateCount = 0;
                for (int index = 0; index < attributeCount; index++) {
                    int stateResId = attrs.getAttributeNameResource(index);
                    if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha
                            && stateResId != R.attr.alpha && stateResId != R.attr.lStar) {
                        if (!attrs.getAttributeBooleanValue(index, false)) {
                            stateResId = -stateResId;
                        }
                        stateSpec[stateCount] = stateResId;
                        stateCount++;
                    }
                }
                // Trims the spec to the states actually found. An item with no state attributes
                // gets an empty spec, which matches any state.
                int[] trimmedStateSpec = StateSet.trimStateSet(stateSpec, stateCount);
                // The L* target applies only when it lies within 0..100.
                boolean hasLStar = lStar >= 0.0F && lStar <= 100.0F;
                if (alphaMod != 1.0F || hasLStar) {
                    // New alpha is the original alpha times the multiplier, rounded and clamped to
                    // 0..255. For example, alpha 255 with multiplier 0.5 gives (int)(127.5 + 0.5)
                    // = 128. It is applied after any L* change, so the searched color's own alpha
                    // is replaced.
                    int alpha = NumberRanges.clamp((int) (Color.alpha(color) * alphaMod + 0.5F), 0, 255);
                    // Labelled block so that a match in the first round can skip the rest of the
                    // search and still reach the alpha step below.
                    lStarSearch: {
                        if (hasLStar) {
                            CamColor cam = CamColor.fromColor(color);
                            ViewingEnvironment conditions = ViewingEnvironment.DEFAULT;
                            float highChroma = cam.chroma;
                            // Colors with chroma below 1, or with an L* target that rounds to 0 or
                            // 100, skip the search and take their color straight from
                            // FontCallback.argbFromLStar.
                            if (!(highChroma < 1.0) && !(Math.round(lStar) <= 0.0) && !(Math.round(lStar) >= 100.0)) {
                                float rawHue = cam.hue;
                                float hue;
                                // Hue is clamped into 0..360 before it is used to build
                                // candidates.
                                if (rawHue < 0.0F) {
                                    hue = 0.0F;
                                } else {
                                    hue = Math.min(360.0F, rawHue);
                                }
                                // Binary search over chroma, and inside it over tone, for a color with the requested L*
                                float chroma = highChroma;
                                // Holds the match from the highest chroma that has succeeded after
                                // the first round.
                                CamColor bestAnswer = null;
                                // The first round tries the color's own chroma. A match there is
                                // used at once, with no chroma reduction.
                                boolean firstRound = true;
                                float lowChroma = 0.0F;
                                // Halves the chroma interval until it is narrower than 0.4. For
                                // example, starting from chroma 40: the first round fails, so 20
                                // is tried. A match at 20 sets lowChroma to 20 and tries 30; a
                                // failure at 30 sets highChroma to 30 and tries 25; and so on.
                                while (Math.abs(lowChroma - highChroma) >= 0.4F) {
                                    float lowestLStarDelta = 1000.0F;
                                    float lowestDeltaE = 1000.0F;
                                    float lowTone = 0.0F;
                                    float highTone = 100.0F;
                                    CamColor bestCandidate = null;
                                    // Binary search over tone in 0..100 until the interval is
                                    // within 0.01. A candidate whose L* is below the target raises
                                    // lowTone; any other candidate lowers highTone.
                                    while (Math.abs(lowTone - highTone) > 0.01F) {
                                        float midTone = (highTone - lowTone) / 2.0F + lowTone;
                                        int candidateColor = CamColor.fromJch(midTone, chroma, hue).toColor(ViewingEnvironment.DEFAULT);
                                        // Luminance Y comes from the linearized sRGB channels
                                        // weighted by the second row of SRGB_TO_XYZ, divided by
                                        // 100. It is then turned into CIE L*: 903.2963·Y at or
                                        // below 0.008856, otherwise 116·cbrt(Y) − 16. For example,
                                        // Y = 0.18 gives 116·0.5646 − 16 ≈ 49.5.
                                        float red = FontCallback.linearized(Color.red(candidateColor));
                                        float green = FontCallback.linearized(Color.green(candidateColor));
                                        float blue = FontCallback.linearized(Color.blue(candidateColor));
                                        float[] luminanceRow = FontCallback.SRGB_TO_XYZ[1];
                                        float redPart = red * luminanceRow[0];
                                        float greenPart = green * luminanceRow[1] + redPart;
                                        float luminance = (blue * luminanceRow[2] + greenPart) / 100.0F;
                                        float candidateLStar;
                                        if (luminance <= 0.008856452F) {
                                            candidateLStar = luminance * 903.2963F;
                                        } else {
                                            candidateLStar = (float) Math.cbrt(luminance) * 116.0F - 16.0F;
                                        }
                                        float lStarDelta = Math.abs(lStar - candidateLStar);
                                        // A candidate within 0.2 of the target L* is checked for
                                        // hue drift. It is compared with a CAM color of the same
                                        // lightness and chroma at the requested hue, using deltaE
                                        // = 1.41·distance^0.63. A deltaE of 1.0 or less accepts
                                        // it, and each accepted candidate replaces the one before.
                                        if (lStarDelta < 0.2F) {
                                            CamColor candidate = CamColor.fromColor(candidateColor);
                                            CamColor reference = CamColor.fromJch(candidate.lightness, candidate.chroma, hue);
                                            float deltaJ = candidate.jStar - reference.jStar;
                                            float deltaA = candidate.aStar - reference.aStar;
                                            float deltaB = candidate.bStar - reference.bStar;
                                            float deltaE = (float) (Math.pow(Math.sqrt(deltaB * deltaB + (deltaA * deltaA + deltaJ * deltaJ)),
                                                    0.63) * 1.41);
                                            if (deltaE <= 1.0F) {
                                                lowestDeltaE = deltaE;
                                                lowestLStarDelta = lStarDelta;
                                                bestCandidate = candidate;
                                            }
                                        }
                                        // Ends the tone search early only on an exact match;
                                        // otherwise it runs until the tone interval collapses.
                                        if (lowestLStarDelta == 0.0F && lowestDeltaE == 0.0F) {
                                            break;
                                        }
                                        if (candidateLStar < lStar) {
                                            lowTone = midTone;
                                        } else {
                                            highTone = midTone;
                                        }
                                    }
                                    if (firstRound) {
                                        if (bestCandidate != null) {
                                            color = bestCandidate.toColor(conditions);
                                            break lStarSearch;
                                        }
                                        chroma = (highChroma - lowChroma) / 2.0F + lowChroma;
                                        firstRound = false;
                                    } else {
                                        // In later rounds, no match lowers the chroma ceiling. A
                                        // match is kept and raises the floor, so the search moves
                                        // toward the highest chroma that still works.
                                        if (bestCandidate == null) {
                                            highChroma = chroma;
                                        } else {
                                            bestAnswer = bestCandidate;
                                            lowChroma = chroma;
                                        }
                                        chroma = (highChroma - lowChroma) / 2.0F + lowChroma;
                                    }
                                }
                                // When no chroma produced a match, the color comes from
                                // FontCallback.argbFromLStar instead.
                                if (bestAnswer == null) {
                                    color = FontCallback.argbFromLStar(lStar);
                                } else {
                                    color = bestAnswer.toColor(conditions);
                                }
                            } else {
                                color = FontCallback.argbFromLStar(lStar);
                            }
                        }
                    }
                    // Keeps the RGB bits of the color and replaces its alpha byte.
                    color = (color & 0xffffff) | (alpha << 24);
                }
                // Grows each array when the next item would not fit: to 8 when listSize is 4 or
                // less, otherwise to twice listSize. With the initial 20, the first growth happens
                // at the 21st item and makes room for 40.
                int newSize = listSize + 1;
                if (newSize > colorList.length) {
                    int[] grownColors = new int[listSize <= 4 ? 8 : listSize * 2];
                    System.arraycopy(colorList, 0, grownColors, 0, listSize);
                    colorList = grownColors;
                }
                colorList[listSize] = color;
                if (newSize > stateSpecList.length) {
                    int[][] grownStateSpecs = new int[listSize <= 4 ? 8 : listSize * 2][];
                    System.arraycopy(stateSpecList, 0, grownStateSpecs, 0, listSize);
                    stateSpecList = grownStateSpecs;
                }
                stateSpecList[listSize] = trimmedStateSpec;
                listSize = newSize;
            }
        }
        // Copies into arrays of exactly listSize, so the list holds only parsed items. A selector
        // with no items gives empty arrays.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        return new ColorStateList(stateSpecs, colors);
    }
}
