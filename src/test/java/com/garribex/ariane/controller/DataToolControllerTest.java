/*
 * Runs the whole program headless against a copy of sample-cave.xml. Before each test the copy is
 * opened as the shared cave file and the main window is built on the JavaFX thread; the test then
 * works one data tool through the controls it shows and checks the rows of the shared CaveFile.
 * Work on controls goes through fx, which runs on the FX thread and waits, so the data checks
 * after it see the finished change. The expected values rest on the sample's six rows, in file
 * order.
 */
package com.garribex.ariane.controller;

import com.garribex.ariane.CoreContext;
import com.garribex.ariane.Main;
import com.garribex.cavelib.CaveFile;
import com.garribex.cavelib.component.SurveyData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Starts the program on a copy of the sample cave file, headless, and runs each data tool through
 * the controls it builds in the window.
 */
public class DataToolControllerTest {

    /**
     * Stored explorer fields as the expectations show them in the sample: Ana with Ben on rows 1
     * to 3, Cleo with Dan on rows 4 to 6.
     */
    private static final String ANA_BEN = SurveyData.getExplorerSurveyorXML("Ana", "Ben");
    private static final String CLEO_DAN = SurveyData.getExplorerSurveyorXML("Cleo", "Dan");

    /**
     * A new folder per test, removed afterwards, so SAVE and every change hit a copy and each test
     * starts from the same sample.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CoreContext core = CoreContext.getInstance();
    private Path file;
    private Stage stage;
    private Parent root;

    private interface Step {
        void run() throws Exception;
    }

    @BeforeClass
    public static void startPlatform() {
        // Platform.startup may be called only once in a JVM, so it runs once for the class, not
        // per test.
        Platform.startup(() -> {
        });
        // Otherwise hiding the only stage in close would end the FX platform, and later tests'
        // runLater steps would never run.
        Platform.setImplicitExit(false);
    }

    @Before
    public void start() throws Exception {
        file = folder.getRoot().toPath().resolve("cave.xml");
        Files.copy(Path.of("sample-cave.xml"), file);
        // Set before the window is built, since the main controller's initialize reads it for the
        // header; this takes the place of what Main.main does before launch.
        core.mainCaveFile = new CaveFile(file);
        fx(() -> {
            stage = new Stage();
            new Main().start(stage);
            root = stage.getScene().getRoot();
        });
    }

    @After
    public void close() throws Exception {
        fx(() -> stage.hide());
    }

    /** Runs the step on the JavaFX thread and waits for it, rethrowing what it threw. */
    private static void fx(Step step) throws Exception {
        FutureTask<Void> task = new FutureTask<>(() -> {
            step.run();
            return null;
        });
        Platform.runLater(task);
        try {
            task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // A failed assertion inside a step is an Error and is rethrown as it is, so JUnit
            // reports it; Step.run throws only Exception, so any other cause fits the cast.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    private void pick(String tool) {
        ((ChoiceBox<String>) root.lookup("#dataToolChoiceBox")).getSelectionModel().select(tool);
    }

    /**
     * Controls in the VBox order, which the helpers index by position; the last is the apply
     * button, as the first test checks for every tool.
     */
    private List<Node> controls() {
        return ((VBox) root.lookup("#dataToolVBox")).getChildren();
    }

    private Node control(int index) {
        return controls().get(index);
    }

    private void select(int index, Object item) {
        ((ComboBox<Object>) control(index)).getSelectionModel().select(item);
    }

    private void type(int index, String text) {
        ((TextField) control(index)).setText(text);
    }

    private void apply() {
        ((Button) control(controls().size() - 1)).fire();
    }

    /**
     * Matches by start of text, so UNDO is found while it reads "UNDO Delete Section"; get throws
     * if no button matches.
     */
    private Button button(String text) {
        return (Button) root.lookupAll(".button").stream()
                .filter(node -> ((Button) node).getText().startsWith(text)).findFirst().get();
    }

    private String header() {
        return ((Label) root.lookup("#headerLabel")).getText();
    }

    private <T> List<T> rows(Function<SurveyData, T> field) {
        return core.mainCaveFile.getSurveyData().stream().map(field).collect(Collectors.toList());
    }

    @Test
    public void startShowsTheHeaderAndEveryToolBuildsItsControls() throws Exception {
        assertEquals("Sample | UNIT : m | GEOCODE : 31.5,-8.0 | AZIMUTH : mag", header());
        fx(() -> {
            List<String> tools = ((ChoiceBox<String>) root.lookup("#dataToolChoiceBox")).getItems();
            assertEquals(17, tools.size());
            for (String tool : tools) {
                pick(tool);
                assertTrue(tool, control(controls().size() - 1) instanceof Button);
            }
        });
    }

    @Test
    public void sectionRenameKeepsTags() throws Exception {
        fx(() -> {
            pick("SECTION -> RENAME");
            select(0, "Main");
            type(1, "Hall");
            apply();
        });
        // Only the name before '#' changes, so "Main#dive1" becomes "Hall#dive1"; Side and Sump
        // stay.
        assertEquals(List.of("Hall", "Hall", "Hall#dive1", "Side", "Side", "Sump"), rows(SurveyData::getSection));
    }

    @Test
    public void explorerRenameAnInstance() throws Exception {
        fx(() -> {
            pick("EXPLORER -> RENAME AN INSTANCE");
            select(0, ANA_BEN);
            type(1, "Eve");
            apply();
        });
        String eve = SurveyData.getExplorerSurveyorXML("Eve", "");
        // The Ana and Ben rows now hold Eve with an empty surveyor, so the pair is replaced whole;
        // the Cleo and Dan rows are untouched.
        assertEquals(List.of(eve, eve, eve, CLEO_DAN, CLEO_DAN, CLEO_DAN), rows(SurveyData::getExplorer));
    }

    @Test
    public void sectionRenameExplorerKeepsTheBlankPart() throws Exception {
        fx(() -> {
            pick("SECTION -> RENAME EXPLORER");
            select(0, "Side");
            // Control 1 stays blank, and the expected rows keep Cleo as explorer with Zoe as
            // surveyor, on the two Side rows only.
            type(2, "Zoe");
            apply();
        });
        String cleoZoe = SurveyData.getExplorerSurveyorXML("Cleo", "Zoe");
        assertEquals(List.of(ANA_BEN, ANA_BEN, ANA_BEN, cleoZoe, cleoZoe, CLEO_DAN), rows(SurveyData::getExplorer));
    }

    @Test
    public void sectionChangeColorAndReplaceColorStoreTheWebForm() throws Exception {
        fx(() -> {
            pick("SECTION -> CHANGE THE COLOR");
            select(0, "Sump");
            ((ColorPicker) control(1)).setValue(Color.RED);
            apply();
        });
        assertEquals(List.of("#FF0000", "#FF0000", "#FF0000", "#00FF00", "#00FF00", "#FF0000"), rows(SurveyData::getColor));
        fx(() -> {
            pick("PROJECT -> REPLACE COLOR");
            ComboBox<Label> colors = (ComboBox<Label>) control(0);
            colors.getSelectionModel().select(colors.getItems().stream()
                    .filter(label -> label.getText().equals("#FF0000")).findFirst().get());
            ((ColorPicker) control(1)).setValue(Color.BLUE);
            apply();
        });
        // Replacing works across sections: every "#FF0000" row, Main's and Sump's alike, turns
        // "#0000FF", and the green rows stay.
        assertEquals(List.of("#0000FF", "#0000FF", "#0000FF", "#00FF00", "#00FF00", "#0000FF"), rows(SurveyData::getColor));
    }

    @Test
    public void sectionDeleteRemovesTaggedRowsToo() throws Exception {
        fx(() -> {
            pick("SECTION -> DELETE");
            select(0, "Main");
            apply();
        });
        // Deleting Main takes the "Main#dive1" row too, leaving IDs 4 to 6.
        assertEquals(List.of(4, 5, 6), rows(SurveyData::getID));
    }

    @Test
    public void sectionMergeNeedsATargetAndKeepsTags() throws Exception {
        fx(() -> {
            pick("SECTION -> MERGE");
            ((ListView<CheckBox>) control(0)).getItems().get(0).setSelected(true);
            apply();
        });
        assertEquals(List.of("Main", "Main", "Main#dive1", "Side", "Side", "Sump"), rows(SurveyData::getSection));
        assertTrue(button("UNDO").isDisabled());
        fx(() -> {
            select(1, "Side");
            apply();
        });
        assertEquals(List.of("Side", "Side", "Side#dive1", "Side", "Side", "Sump"), rows(SurveyData::getSection));
    }

    @Test
    public void stationDeleteAllNames() throws Exception {
        fx(() -> {
            pick("STATION -> DELETE ALL NAMES");
            apply();
        });
        assertEquals(List.of("", "", "", "", "", ""), rows(SurveyData::getName));
    }

    @Test
    public void stationLockAndUnlockRangeIncludeBothEnds() throws Exception {
        fx(() -> {
            pick("STATION -> LOCK RANGE");
            // Controls 1 and 3 are the first and last station; row 2 is locked in the sample, so
            // locking 3 to 5 adds rows 3, 4 and 5, both ends included.
            select(1, 3);
            select(3, 5);
            apply();
        });
        assertEquals(List.of(false, true, true, true, true, false), rows(SurveyData::isLocked));
        fx(() -> {
            pick("STATION -> UNLOCK RANGE");
            select(1, 2);
            select(3, 3);
            apply();
        });
        assertEquals(List.of(false, false, false, true, true, false), rows(SurveyData::isLocked));
    }

    @Test
    public void projectRenameAndGeocodeShowInTheHeader() throws Exception {
        fx(() -> {
            pick("PROJECT -> RENAME");
            type(0, "Deep");
            apply();
            pick("PROJECT -> CHANGE GEOCODE");
            type(0, "45.0,6.0");
            apply();
        });
        assertEquals("Deep | UNIT : m | GEOCODE : 45.0,6.0 | AZIMUTH : mag", header());
    }

    @Test
    public void projectChangeUnitScalesLengthsDepthsWallsAndRadii() throws Exception {
        fx(() -> {
            pick("PROJECT -> CHANGE UNIT");
            assertEquals("CHANGE UNIT TO : ft", ((Label) control(0)).getText());
            apply();
        });
        SurveyData entrance = core.mainCaveFile.getSurveyData().get(0);
        assertEquals("ft", core.mainCaveFile.getUnit());
        // Values in feet keep one decimal: the 10.0 entrance shot becomes 32.8, lefts of 0.5, 2.0
        // and 1.0 become 1.6, 6.6 and 3.3, and the 1.5 radius becomes 4.9.
        assertEquals(32.8, entrance.getLength(), 0);
        assertEquals(13.1, entrance.getDepth(), 0);
        assertEquals(List.of(1.6, 6.6, 0.0, 3.3, 0.0, 0.0), rows(SurveyData::getLeft));
        assertEquals(1.6, entrance.getDown(), 0);
        assertEquals(4.9, entrance.getShape().getRadiusCollection().get(0).getLength(), 0);
        fx(() -> {
            button("RELOAD").fire();
            apply();
        });
        assertEquals("m", core.mainCaveFile.getUnit());
        // The entrance object read before still shows the change, so rows are changed in place;
        // the way back keeps two decimals, so its left of 1.6 ft returns as 0.49, not the sample's
        // 0.5.
        assertEquals(10.0, entrance.getLength(), 0);
        assertEquals(3.99, entrance.getDepth(), 0);
        assertEquals(0.49, entrance.getLeft(), 0);
    }

    @Test
    public void projectChangeAzimuthModeTogglesAndClearsSatelliteImages() throws Exception {
        core.satelliteImageSet = new Object();
        fx(() -> {
            pick("PROJECT -> CHANGE DECLINATION CORRECTION MODE");
            assertEquals("CURRENT AZIMUTH MODE : mag", ((Label) control(0)).getText());
            apply();
        });
        assertFalse(core.mainCaveFile.getUseMagneticAzimuth());
        assertNull(core.satelliteImageSet);
        assertTrue(header().endsWith("AZIMUTH : geo"));
    }

    @Test
    public void projectMakeAnonymousKeepsEmptyCommentsAndSharedSections() throws Exception {
        fx(() -> {
            pick("PROJECT -> MAKE ANONYMOUS");
            apply();
        });
        SurveyData entrance = core.mainCaveFile.getSurveyData().get(0);
        // Text fields become the decimal form of their String hashCode; the explorer field is
        // hashed whole, markup included.
        assertEquals(String.valueOf("entrance pit".hashCode()), entrance.getComment());
        assertEquals(String.valueOf(ANA_BEN.hashCode()), entrance.getExplorer());
        // The empty comment of row 3 stays empty instead of turning into "0", the hashCode of "".
        assertEquals("", core.mainCaveFile.getSurveyData().get(2).getComment());
        List<String> sections = rows(SurveyData::getSection);
        assertEquals(String.valueOf("Main".hashCode()), sections.get(0));
        // Equal sections hash alike, so the two Main rows still share one section, while
        // "Main#dive1" is hashed with its tag.
        assertEquals(sections.get(0), sections.get(1));
        assertEquals(String.valueOf("Main#dive1".hashCode()), sections.get(2));
    }

    @Test
    public void projectAutoCorrectLengthensOnlyTheIncoherentRow() throws Exception {
        fx(() -> {
            pick("PROJECT -> AUTO-CORRECT INCOHERENT DATA");
            apply();
        });
        // Only a row whose depth change exceeds its length takes that change as length; the rest,
        // such as the 10.0 entrance shot, keep theirs.
        assertEquals(List.of(10.0, 8.0, 6.0, 6.0, 4.0, 3.0), rows(SurveyData::getLength));
    }

    @Test
    public void projectAddDefaultWallsOnlyWhereAllWallsAreBelowOne() throws Exception {
        fx(() -> {
            pick("PROJECT -> ADD DEFAULT WALLS");
            type(0, "2");
            apply();
        });
        // Row 4 keeps its left of 1.0, as 1 is not below 1, and row 2 keeps left 2.0 and down 0.0
        // because a wall already reaches 1; the other rows take 2.0.
        assertEquals(List.of(2.0, 2.0, 2.0, 1.0, 2.0, 2.0), rows(SurveyData::getLeft));
        assertEquals(List.of(2.0, 0.0, 2.0, 1.0, 2.0, 2.0), rows(SurveyData::getDown));
    }

    @Test
    public void invalidInputsChangeNothing() throws Exception {
        fx(() -> {
            for (String tool : List.of("SECTION -> RENAME", "EXPLORER -> RENAME AN INSTANCE",
                    "SECTION -> CHANGE THE COLOR", "SECTION -> RENAME EXPLORER", "SECTION -> DELETE")) {
                pick(tool);
                if (control(1) instanceof TextField) {
                    type(1, "X");
                }
                apply();
            }
            pick("PROJECT -> RENAME");
            apply();
            pick("PROJECT -> CHANGE GEOCODE");
            apply();
            pick("PROJECT -> ADD DEFAULT WALLS");
            type(0, "wide");
            // A width that is not a number makes the apply handler throw NumberFormatException
            // through fire.
            assertThrows(NumberFormatException.class, this::apply);
        });
        assertTrue(button("UNDO").isDisabled());
        assertEquals("Sample | UNIT : m | GEOCODE : 31.5,-8.0 | AZIMUTH : mag", header());
        assertEquals(List.of(0.5, 2.0, 0.0, 1.0, 0.0, 0.0), rows(SurveyData::getLeft));
        fx(() -> {
            pick("STATION -> LOCK RANGE");
            // A range from 5 down to 3 locks nothing; row 2 is the row the sample already locks.
            select(1, 5);
            select(3, 3);
            apply();
        });
        assertEquals(List.of(false, true, false, false, false, false), rows(SurveyData::isLocked));
    }

    @Test
    public void undoRestoresTheFileAsBeforeTheLastTool() throws Exception {
        fx(() -> {
            pick("SECTION -> DELETE");
            select(0, "Main");
            apply();
            assertEquals("UNDO Delete Section", button("UNDO").getText());
            button("UNDO").fire();
        });
        assertEquals(List.of("Main", "Main", "Main#dive1", "Side", "Side", "Sump"), rows(SurveyData::getSection));
        // The undo point is the whole file as written, read back, so the entrance's radii 1.5 and
        // 2.0 return too.
        assertEquals(List.of(1.5, 2.0), core.mainCaveFile.getSurveyData().get(0).getShape().getRadiusCollection()
                .stream().map(radius -> radius.getLength()).collect(Collectors.toList()));
        assertTrue(button("UNDO").isDisabled());
    }

    @Test
    public void saveWritesTheChangeToTheOpenedFile() throws Exception {
        fx(() -> {
            pick("STATION -> LOCK RANGE");
            select(1, 6);
            select(3, 6);
            apply();
            button("SAVE").fire();
        });
        // Reading the saved copy from disk shows the sample's locked row 2 and the newly locked
        // row 6.
        assertEquals(List.of(false, true, false, false, false, true), new CaveFile(file).getSurveyData()
                .stream().map(SurveyData::isLocked).collect(Collectors.toList()));
    }

    @Test
    public void sectionComboAutocompletesTypedLetters() throws Exception {
        fx(() -> {
            pick("SECTION -> DELETE");
            ComboBox<String> sections = (ComboBox<String>) control(0);
            // Typed "s" selects the first item starting with it, Side; adding "U" makes the prefix
            // "su", matched ignoring case, so Sump.
            sections.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, "s", "", KeyCode.UNDEFINED, false, false, false, false));
            assertEquals("Side", sections.getValue());
            sections.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, "U", "", KeyCode.UNDEFINED, false, false, false, false));
            assertEquals("Sump", sections.getValue());
            // Backspace is a key press read by its code, not a typed character; it drops the U, so
            // Side is selected again.
            sections.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.BACK_SPACE, false, false, false, false));
            assertEquals("Side", sections.getValue());
        });
    }
}
