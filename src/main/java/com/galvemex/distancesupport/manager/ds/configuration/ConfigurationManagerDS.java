/*
 * Loads a settings map from one XML resource in a single pass; an error ends the pass, but what
 * was read so far is still returned.
 */
package com.galvemex.distancesupport.manager.ds.configuration;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.galvemex.distancesupport.manager.configuration.ConfigurationManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the settings of an XML resource: each {@code <extra android:name="KEY"
 * android:value="VALUE"/>} becomes one String parameter.
 */
public class ConfigurationManagerDS implements ConfigurationManager {

    private static final String TAG = ConfigurationManagerDS.class.getSimpleName();
    /**
     * The attributes are looked up in the Android namespace, so an extra with an unprefixed name
     * or value is skipped.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String EXTRA = "extra";

    private final Context context;

    public ConfigurationManagerDS(Context context) {
        this.context = context;
    }

    @Override
    public Map<String, Object> loadResourcesExtras(int resourceId) {
        Map<String, Object> extras = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            // Walks every event to the end of the document, so extra elements are found at any
            // nesting depth.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && EXTRA.equals(parser.getName())) {
                    String name = parser.getAttributeValue(ANDROID_NS, "name");
                    String value = parser.getAttributeValue(ANDROID_NS, "value");
                    // Extras that lack either attribute are dropped; a repeated name keeps its
                    // last value.
                    if (name != null && value != null) {
                        extras.put(name, value);
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse or read error stops the walk; the map with the extras read before it is
            // still returned rather than an exception.
            Log.e(TAG, "loadResourcesExtras failed: " + e);
        } finally {
            parser.close();
        }
        return extras;
    }
}
