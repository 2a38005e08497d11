/*
 * Checks FloatLayerTemplateFactory, which picks a float-layer template from an ad's first material
 * type, its cached start and end files and the ad or screen orientation, and
 * MaterialTemplateFactory, which builds end cards. ad builds one-material ads from a type, two
 * file paths and an orientation, and cachedFile makes a real file in a temporary folder so a path
 * can count as cached. getTemplateType gives the chosen type; createTemplate builds the view for
 * it, whose clicks reach the recorder.
 */
package com.ixtavio.mobad.video.player.template;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;

import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.FloatLayerData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.video.player.layer.view.DefaultLayerTemplate;
import com.ixtavio.mobad.video.player.layer.view.HorizontalIconTemplate;
import com.ixtavio.mobad.video.player.layer.view.VerticalIconTemplate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.ixtavio.mobad.template.factory.TemplateFactoryTest.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTemplateFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final FloatLayerTemplateFactory factory = FloatLayerTemplateFactory.getInstance();

    /**
     * Writes one byte, so the file exists and is not empty.
     */
    private String cachedFile() throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file.getPath();
    }

    /**
     * One material of the given type and template 0, whose float layer has one start file and one
     * end file.
     */
    private static AdItemData ad(int materialType, String startPath, String endPath, int orientation) {
        FloatLayerData layer = new FloatLayerData(Collections.singletonList(new MaterialFileData(startPath)),
                Collections.singletonList(new MaterialFileData(endPath)));
        return new AdItemData(Collections.singletonList(new MaterialData(materialType, 0, layer)), orientation);
    }

    @Test
    public void floatLayerTemplateFollowsTheMaterialType() throws Exception {
        String cached = cachedFile();
        // Type 3 with its start file cached gives the vertical icon layer, type 4 the horizontal
        // one; type 5 without its own file gives null, 7 keeps style 7 and 9 falls to the default
        // layer.
        TemplateView vertical = factory.createTemplate(context, ad(3, cached, null, 1), recorder(calls));
        assertTrue(vertical instanceof VerticalIconTemplate);
        vertical.getView().performClick();
        assertEquals(Collections.singletonList("onViewClick"), calls);
        assertTrue(factory.createTemplate(context, ad(4, cached, null, 1), recorder(calls)) instanceof HorizontalIconTemplate);
        assertNull(factory.createTemplate(context, ad(5, null, cached, 1), recorder(calls)));
        assertEquals(7, factory.createTemplate(context, ad(7, null, null, 1), recorder(calls)).getStyle());
        assertTrue(factory.createTemplate(context, ad(9, null, null, 1), recorder(calls)) instanceof DefaultLayerTemplate);
    }

    @Test
    public void missingCachedFileGivesTheTypeOfTheOrientation() throws Exception {
        String cached = cachedFile();
        String gone = new File(folder.getRoot(), "gone").getPath();
        // With the file it needs missing, type 3 at orientation 1 gives 2, type 4 at orientation 2
        // gives 1, and type 5 at orientation 0 gives 1 on the unrotated screen.
        assertEquals(2, FloatLayerTemplateFactory.getTemplateType(context, ad(3, gone, cached, 1)));
        assertEquals(1, FloatLayerTemplateFactory.getTemplateType(context, ad(4, null, cached, 2)));
        assertEquals(1, FloatLayerTemplateFactory.getTemplateType(context, ad(5, cached, gone, 0)));
        // At orientation 0 the screen decides: the same ad gives 2 once the display is rotated 90
        // degrees.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(2, FloatLayerTemplateFactory.getTemplateType(context, ad(5, cached, gone, 0)));
        // The file a type does not depend on may be missing.
        assertEquals(3, FloatLayerTemplateFactory.getTemplateType(context, ad(3, cached, gone, 0)));
        // Type 3 needs only the start file and type 5 only the end file.
        assertEquals(5, FloatLayerTemplateFactory.getTemplateType(context, ad(5, gone, cached, 0)));
    }

    @Test
    public void noMaterialGivesTheDefaultLayer() {
        // With no material the type is 0 and the default layer is built.
        AdItemData empty = new AdItemData(new ArrayList<>(), 0);
        assertEquals(0, FloatLayerTemplateFactory.getTemplateType(context, empty));
        assertTrue(factory.createTemplate(context, empty, recorder(calls)) instanceof DefaultLayerTemplate);
    }

    @Test
    public void endCardIsWideForWideTemplateTypes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialTemplateFactory endCards = MaterialTemplateFactory.getInstance();
        // Template id 2007 gives the wide end card, style -10007; id 13 or a null material gives
        // style -10008.
        TemplateView wide = endCards.createTemplate(activity, new MaterialData(0, 2007, null), recorder(calls));
        assertEquals(-10007, wide.getStyle());
        wide.getView().performClick();
        assertEquals(Collections.singletonList("onViewClick"), calls);
        assertEquals(-10008, endCards.createTemplate(activity, new MaterialData(0, 13, null), recorder(calls)).getStyle());
        assertEquals(-10008, endCards.createTemplate(activity, null, recorder(calls)).getStyle());
    }
}
