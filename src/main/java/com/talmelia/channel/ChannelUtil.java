/*
 * Resolves which channel the running app belongs to. The channel id comes from manifest metadata
 * and is looked up in a cache of Channel records parsed from the channels XML resource, with
 * Channel.default_channel as the fallback. The cache is a static map of soft references:
 * getChannel fills it on first use, and clearCache empties it. The code, name and category getters
 * all go through getChannel. Category text in the XML is a set of bit flags joined with "|".
 */
package com.talmelia.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import cn.kang.hypotension.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelUtil {

    /**
     * All eight low bits are set, so this value contains every other category flag.
     */
    public static final int CAT_SELF = 0xff;

    public static final int CAT_MARKET = 0x01;

    public static final int CAT_PRODUCTOR = 0x02;

    public static final int CAT_OPERATOR = 0x04;

    public static final int CAT_OTHERS = 0x08;

    public static final int PDT_TALMELIA = 0x01;

    public static final int PDT_HYPERTENSION = 0x02;

    public static final int PDT_HYPOTENSION = 0x04;

    /**
     * Values can be cleared by the garbage collector under memory pressure. getChannel detects
     * this and parses the XML again.
     */
    private static final HashMap<String, SoftReference<Channel>> channels = new HashMap<>();

    /**
     * Lookups are exact and case-sensitive. Any other word counts as no flag.
     */
    private static final HashMap<String, Integer> categorys = new HashMap<String, Integer>() {
        {
            put("self", CAT_SELF);
            put("market", CAT_MARKET);
            put("productor", CAT_PRODUCTOR);
            put("operator", CAT_OPERATOR);
            put("others", CAT_OTHERS);
        }
    };

    private static final HashMap<String, Integer> products = new HashMap<String, Integer>() {
        {
            put("talmelia", PDT_TALMELIA);
            put("hypertension", PDT_HYPERTENSION);
            put("hypotension", PDT_HYPOTENSION);
        }
    };

    /**
     * For each item start tag, builds a Channel from its id, its code (0 when absent), its parsed
     * cat and its text as the name. A later item with the same id replaces an earlier one. Parse
     * errors are printed, and any entries stored before the error stay in the map.
     */
    private static void parseXml(Context context) {
        XmlResourceParser xml = context.getResources().getXml(R.xml.channels);
        try {
            int event = xml.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (xml.getName().equals("item")) {
                            Channel channel = new Channel();
                            channel.id = xml.getAttributeValue(null, "id");
                            channel.code = xml.getAttributeIntValue(null, "code", 0);
                            channel.cat = parseCat(xml.getAttributeValue(null, "cat"));
                            // Moves the parser to the item's end tag, so the next() call below
                            // continues after it.
                            String name = xml.nextText();
                            if (name == null) {
                                name = "";
                            }
                            channel.name = name;
                            channels.put(channel.id, new SoftReference<Channel>(channel));
                        }
                        break;
                }
                event = xml.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int getChannelCode(Context context) {
        Channel channel = getChannel(context);
        return channel != null ? channel.code : Channel.default_channel.code;
    }

    public static String getChannelName(Context context) {
        Channel channel = getChannel(context);
        return channel != null ? channel.name : Channel.default_channel.name;
    }

    public static int getChannelCat(Context context) {
        Channel channel = getChannel(context);
        return channel != null ? channel.cat : Channel.default_channel.cat;
    }

    /**
     * The flag records whether this call did the first parse. If so and the id is unknown, the
     * fallback is returned unchanged. If the map was already filled but the entry is missing or
     * cleared, the XML is parsed again and this call returns the fallback. On a hit, productId is
     * set from metadata and the channel becomes the new fallback.
     */
    public static Channel getChannel(Context context) {
        boolean flag = false;
        if (channels.isEmpty()) {
            parseXml(context);
            flag = true;
        }
        SoftReference<Channel> reference = channels.get(getChannelID(context));
        if (reference == null && flag) {
            return Channel.default_channel;
        }
        Channel channel;
        if (reference == null || reference.get() == null) {
            // cached entry missing or collected: reload for the next call
            parseXml(context);
            channel = Channel.default_channel;
        } else {
            channel = reference.get();
            // The referent can be cleared between the check above and this get, so it is checked
            // again.
            if (channel == null) {
                channel = Channel.default_channel;
            } else {
                channel.productId = getProductID(context);
                Channel.default_channel = channel;
            }
        }
        return channel;
    }

    public static String getChannelID(Context context) {
        String channel = getMetaData(context, "UMENG_CHANNEL");
        // "portal" matches the id of the initial default channel.
        return channel == null ? "portal" : channel;
    }

    public static int getProductID(Context context) {
        String id = getMetaData(context, "KANG_PRODUCT");
        // Returns PDT_TALMELIA when the metadata key is absent.
        return id != null ? products.get(id) : PDT_TALMELIA;
    }

    /**
     * Any exception, including the one raised when the app has no metadata bundle, results in
     * null. Non-string values are converted with toString, so numeric metadata 3 becomes "3".
     */
    private static String getMetaData(Context context, String name) {
        String str = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(name);
            if (value == null) {
                return null;
            }
            str = value.toString();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * For example, "market|operator" gives 0x01 | 0x04 = 0x05. Unknown words add nothing, and an
     * empty or all-unknown string gives CAT_SELF.
     */
    public static int parseCat(String s_cat) {
        if (s_cat == null || s_cat.length() == 0)
            return CAT_SELF;

        String[] s_arr = s_cat.split("\\|");
        int i_cat = 0;

        for (String s : s_arr) {
            Integer i = categorys.get(s);
            if (i == null) {
                i = 0;
            }
            i_cat |= i;
        }

        if (i_cat == 0) {
            i_cat = CAT_SELF;
        }

        return i_cat;
    }

    /**
     * The next getChannel call parses the XML again.
     */
    public static void clearCache() {
        channels.clear();
    }
}
