/*
 * Turns an HTML string into a Spanned: a TagSoup Parser is given the shared HTMLSchema, then
 * HtmlParser receives the source, flags, image getter, tag handler and that parser, and does the
 * conversion.
 */
package com.zalretor.live.utils.html;

import android.text.Html;
import android.text.Spanned;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class HtmlUtils {

    @Deprecated
    public static Spanned fromHtml(String source) {
        return fromHtml(source, 0, null, null);
    }

    public static Spanned fromHtml(String source, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler){
        Parser parser = new Parser();

        try {
            parser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", SchemaHolder.schema);
        } catch (SAXNotRecognizedException e) {
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            throw new RuntimeException(e);
        }
        HtmlParser htmlParser = new HtmlParser(source, imageGetter, tagHandler, parser, flags);
        return htmlParser.convert();
    }

    /**
     * Holds the HTMLSchema so it is built once, on first use, and shared by every parser that
     * fromHtml creates.
     */
    private static class SchemaHolder {
        private static final HTMLSchema schema = new HTMLSchema();
    }
}
