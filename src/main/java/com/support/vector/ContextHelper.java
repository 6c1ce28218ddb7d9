/*
 * Puts a Resources subclass behind a context so that drawable lookups can parse XML drawables
 * themselves. The wrapper builds one VectorResources, over the base resources' assets, metrics and
 * configuration, on the first getResources call and returns that same instance afterwards.
 * getDrawable resolves the id to its file and reads the root element of an XML file. For a vector
 * root it inflates a VectorDrawableWrapper with these resources and the caller's theme; anything
 * else goes to the platform.
 */
package com.support.vector;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Wraps an activity's base context so that its resources serve {@code <vector>} drawables as
 * VectorDrawableWrapper, on every SDK level. Every other drawable comes as before, and so does
 * AppCompat's set-up probe.
 */
public final class ContextHelper {
    private ContextHelper() {
    }

    public static Context wrap(Context base) {
        return new ContextWrapper(base) {
            private Resources resources;

            @Override
            public Resources getResources() {
                if (resources == null) {
                    resources = new VectorResources(super.getResources());
                }
                return resources;
            }
        };
    }

    static final class VectorResources extends Resources {
        VectorResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
            TypedValue value = new TypedValue();
            // Resolving references leaves the file path in value.string, so an XML drawable ends
            // in ".xml" and a bitmap does not.
            getValue(id, value, true);
            // AppCompat checks its set-up with this vector and wants the platform's own class.
            if (id != android.support.v7.appcompat.R.drawable.abc_vector_test
                    && value.string != null && value.string.toString().endsWith(".xml")) {
                try (XmlResourceParser parser = getXml(id)) {
                    int type;
                    // Skips anything before the root element so the name check below sees the
                    // root. A file with no element reaches END_DOCUMENT and falls through to the
                    // platform.
                    while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                    }
                    if (type == XmlPullParser.START_TAG && "vector".equals(parser.getName())) {
                        VectorDrawableWrapper drawable = new VectorDrawableWrapper();
                        drawable.inflate(this, parser, Xml.asAttributeSet(parser), theme);
                        return drawable;
                    }
                } catch (XmlPullParserException | IOException e) {
                    // A malformed file surfaces as the usual missing-resource exception, carrying
                    // the resource's name.
                    throw new NotFoundException("drawable " + getResourceName(id), e);
                }
            }
            return super.getDrawable(id, theme);
        }
    }
}
