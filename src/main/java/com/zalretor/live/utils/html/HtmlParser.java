package com.zalretor.live.utils.html;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.zalretor.live.utils.html.span.CircleBulletSpan;
import com.zalretor.live.utils.html.span.RoundedBackgroundSpan;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Turns the live room's HTML texts into spans: br/p/div/li breaks (li with a round bullet), b,
 * strong, i, em, u, img (through the image getter), font/span colours (a background colour
 * draws a rounded tag). Other tags go to the tag handler.
 */
class HtmlParser extends DefaultHandler {

    private final String source;
    private final Html.ImageGetter imageGetter;
    private final Html.TagHandler tagHandler;
    private final Parser parser;
    private final SpannableStringBuilder out = new SpannableStringBuilder();
    private final Deque<Object[]> open = new ArrayDeque<>();

    HtmlParser(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler, Parser parser, int flags) {
        this.source = source;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.parser = parser;
    }

    Spanned convert() {
        parser.setContentHandler(this);
        try {
            parser.parse(new InputSource(new StringReader(source)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName.toLowerCase();
        Object span = null;
        switch (tag) {
            case "br":
                out.append('\n');
                return;
            case "p": case "div": case "li":
                if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                    out.append('\n');
                }
                span = "li".equals(tag) ? new CircleBulletSpan() : null;
                break;
            case "b": case "strong":
                span = new StyleSpan(android.graphics.Typeface.BOLD);
                break;
            case "i": case "em":
                span = new StyleSpan(android.graphics.Typeface.ITALIC);
                break;
            case "u":
                span = new UnderlineSpan();
                break;
            case "font": case "span":
                span = colorSpan(attributes);
                break;
            case "img":
                Drawable d = imageGetter == null ? null : imageGetter.getDrawable(attributes.getValue("src"));
                if (d != null) {
                    int start = out.length();
                    out.append('\uFFFC');
                    out.setSpan(new ImageSpan(d, attributes.getValue("src")), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return;
            case "html": case "body":
                return;
            default:
                if (tagHandler != null) {
                    tagHandler.handleTag(true, tag, out, null);
                }
                return;
        }
        open.push(new Object[]{tag, span, out.length()});
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase();
        if (!open.isEmpty() && open.peek()[0].equals(tag)) {
            Object[] top = open.pop();
            int start = (Integer) top[2];
            if (top[1] != null && out.length() > start) {
                out.setSpan(top[1], start, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (tagHandler != null && !"br".equals(tag) && !"img".equals(tag)
                && !"html".equals(tag) && !"body".equals(tag)) {
            tagHandler.handleTag(false, tag, out, null);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        out.append(new String(ch, start, length).replaceAll("\\s+", " "));
    }

    private static Object colorSpan(Attributes attributes) {
        Integer color = parseColor(attributes.getValue("color"));
        Integer background = parseColor(attributes.getValue("bgcolor"));
        String style = attributes.getValue("style");
        if (style != null) {
            for (String rule : style.split(";")) {
                String[] kv = rule.split(":");
                if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("color")) {
                    color = parseColor(kv[1].trim());
                } else if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("background-color")) {
                    background = parseColor(kv[1].trim());
                }
            }
        }
        if (background != null) {
            return new RoundedBackgroundSpan(background, color == null ? Color.WHITE : color);
        }
        return color == null ? null : new ForegroundColorSpan(color);
    }

    private static Integer parseColor(String value) {
        try {
            return value == null ? null : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
