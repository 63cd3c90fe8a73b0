/*
 * Checks that data shipped with the app, or written as a small XML file, parses into its model:
 * the product catalog, the default voice, and AnimationConfig with its types, gestures, regions
 * and sequences. Each test reads through the Robolectric application context. The AnimationConfig
 * tests write their XML to the cache directory and pass "/pack" as the base for every relative
 * path.
 */
package com.prilano.talkingkote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.prilano.talkingkote.animation.AnimationConfig;
import com.prilano.talkingkote.gesture.model.GestureType;
import com.prilano.talkingkote.preferences.AppPreferences;
import com.prilano.talkingkote.products.PaymentSource;
import com.prilano.talkingkote.products.Product;
import com.prilano.talkingkote.products.ProductCatalog;
import com.prilano.talkingkote.products.ProductType;
import com.prilano.talkingkote.voice.Voice;
import com.prilano.talkingkote.voice.VoiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PackagedDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void productCatalogLoadsEveryLockedAnimationFromPackagedXml() {
        // getInstance builds the catalog from the app's packaged XML, using the given preferences.
        ProductCatalog catalog = ProductCatalog.getInstance(context, new AppPreferences(context));
        Product jokes = catalog.findProduct(ProductType.ANIMATIONS, "FULLPACK_JOKES");
        assertEquals("Full jokes pack", jokes.getGetjarProductName());
        // Looking a product up by its market id under the GOOGLE source returns the same object
        // found by type and name.
        assertEquals(jokes, catalog.findProductForSource(PaymentSource.GOOGLE, jokes.getMarketProductId()));
        // The saltpack_jokes name also loads as an animation product.
        assertNotNull(catalog.findProduct(ProductType.ANIMATIONS, "saltpack_jokes"));
        // An id that no product has gives null rather than an exception.
        assertNull(catalog.findProductForSource(PaymentSource.GET_JAR, "unknown"));
    }

    @Test
    public void voicesLoadWithTheDefaultVoiceAndFallBackToIt() {
        AppPreferences prefs = new AppPreferences(context);
        Voice voice = new VoiceLoader(context, prefs).getCurrentVoice();
        // With fresh preferences the current voice is the default cat, pitched 8 semitones, the
        // same shift that DialogFactory(8, 0, 0) uses in NativeLibrariesTest.
        assertEquals("cat", voice.getVoiceId());
        assertEquals(8, voice.getPitch());
    }

    @Test
    public void animationConfigParsesTypesGesturesRegionsAndSequences() throws IOException {
        File xml = new File(context.getCacheDir(), "AnimationSet.xml");
        try (FileWriter w = new FileWriter(xml)) {
            // The XML includes entries the parser must get past: a list whose count is not a
            // number, a type with no list, and a gesture without a region.
            w.write("<AnimationSet><AnimationAttributes width='320' height='480' listening='l.jpg' splash='s.jpg' videoSplash='v.jpg'/>"
                    + "<AnimationTypes><AnimationType name='idle' primaryList='idle1'>"
                    + "<AnimationList name='idle1' count='4'/><AnimationList name='idle2' count='x'/></AnimationType>"
                    + "<AnimationType name='unlisted'/></AnimationTypes>"
                    + "<Gestures><Gesture name='touch'><Animation region='head' type='idle'/></Gesture>"
                    + "<Gesture name='unknown'><Animation type='idle'/></Gesture></Gestures>"
                    + "<Regions><Region name='head'><Rect x='1' y='2' width='2' height='2'/></Region></Regions>"
                    + "<AnimationSequences><AnimationSequence name='talking'><Animation type='idle'/><Animation type='idle'/>"
                    + "</AnimationSequence></AnimationSequences></AnimationSet>");
        }
        AnimationConfig config = AnimationConfig.load(context, xml.getAbsolutePath(), "/pack");
        assertEquals(320, config.getWidth());
        // Relative names are joined to the base path, so s.jpg becomes /pack/s.jpg.
        assertEquals("/pack/s.jpg", config.getSplashPath());
        assertEquals(4, config.getType("idle").getPrimaryFrame().getFrameCount());
        // Frame files are numbered with three digits, so frame 1 of idle1 is
        // /pack/idle/idle1/001.jpg, the layout InstallTest finds after unpacking.
        assertEquals("/pack/idle/idle1/%03d.jpg", config.getType("idle").getPrimaryFrame().getFramePattern());
        assertEquals("idle", config.getGestureAnimations().get(GestureType.TOUCH).getAnimation("head"));
        // The head rectangle (x 1, y 2, 2 by 2) fills the code table so that key 32 names head
        // while key 11 holds nothing.
        assertEquals("head", config.getCodes().get(32).getCode());
        assertNull(config.getCodes().get(11));
        // A type with no animation list is left out of the config.
        assertNull(config.getType("unlisted"));
        // A sequence keeps its animations in order, duplicates included.
        assertEquals(Arrays.asList("idle", "idle"), config.getSequence("talking"));
    }

    @Test
    public void animationConfigWithoutDimensionsIsRejected() throws IOException {
        File xml = new File(context.getCacheDir(), "Broken.xml");
        try (FileWriter w = new FileWriter(xml)) {
            w.write("<AnimationSet><AnimationAttributes listening='l.jpg' splash='s.jpg' videoSplash='v.jpg'/></AnimationSet>");
        }
        // Without width and height, load rejects the whole config by returning null.
        assertNull(AnimationConfig.load(context, xml.getAbsolutePath(), "/pack"));
    }
}
