/*
 * Builds the cave survey's data-editing panel as a set of named tools, each an ordered list of
 * input entries plus one apply handler. `initialize` registers the tools and fills the choice box
 * with their names. Choosing a name, or pressing reload, makes `updateToolDataFields` rebuild the
 * VBox with one control per entry, in entry order. Each apply handler reads those controls back by
 * child index, so the order of a tool's entries must match the indices its handler reads. All but
 * one handler create an undo point through the main controller before changing the shared core
 * cave file, then mark the button DONE and refresh the header or redraw through the builder
 * context.
 */
package com.garribex.ariane.controller;

import com.garribex.ariane.BuilderContext;
import com.garribex.ariane.CoreContext;
import com.garribex.ariane.controller.utils.ComboBoxAutoComplete;
import com.garribex.ariane.controller.utils.DataTool;
import com.garribex.ariane.controller.utils.DataToolEntry;
import com.garribex.cavelib.component.SurveyData;
import com.garribex.types.Constant;
import com.garribex.types.tools.Utils;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import static com.garribex.ariane.controller.utils.DataToolEntryType.*;

public final class DataToolController implements Initializable {

    /**
     * Singleton contexts shared with the rest of the application: `core` supplies `mainCaveFile`,
     * `mainController` and `satelliteImageSet`, and `builder` performs the rebuild and redraw
     * after edits.
     */
    private final CoreContext core = CoreContext.getInstance();
    private final BuilderContext builder = BuilderContext.getInstance();

    /**
     * Registry of every tool; its order sets the order of the choice box. Lookups go by name with
     * `findFirst`, so tool names must stay distinct.
     */
    private final ArrayList<DataTool> dataTools;
    /**
     * Raw `ChoiceBox` whose items are the tool names as strings, not the `DataTool` objects
     * themselves.
     */
    @FXML
    private ChoiceBox dataToolChoiceBox;
    @FXML
    private VBox dataToolVBox;

    /**
     * Only the registry list is created here; the tools are built in `initialize`, once the
     * injected controls exist.
     */
    public DataToolController() {
        dataTools = new ArrayList<>();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs once after injection, so the choice box is populated and its listener attached
        // before the user can interact with it.
        initDataTools();
    }

    /**
     * Each `DataToolEntry` becomes exactly one VBox child in `updateToolDataFields`, so child
     * index i is entry i. A handler that reads `getChildren().get(n)` depends on the entry order
     * listed here.
     */
    private void initDataTools() {
        //SECTION
        //SECTION -> RENAME
        DataTool sectionRename = new DataTool("SECTION -> RENAME");
        // Resulting layout is section combo at 0, text field at 1 and button at 2, which are the
        // indices `onDataToolRenameSection` reads.
        sectionRename.getEntries().add(new DataToolEntry(LISTSECTION, "SECTION"));
        sectionRename.getEntries().add(new DataToolEntry(TEXTFIELD, "NEW NAME"));
        sectionRename.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        // The handler is only a lambda at this point; it reads `dataToolVBox` when clicked, so it
        // always sees the controls built for the current selection.
        sectionRename.setOnApplyActionEvent(onDataToolRenameSection());

        //EXPLORER
        //EXPLORER -> RENAME AN INSTANCE
        DataTool explorerOneRename = new DataTool("EXPLORER -> RENAME AN INSTANCE");
        // Explorer combo at 0, explorer and surveyor fields at 1 and 2, button at 3, matching
        // `onDataToolRenameExplorer`.
        explorerOneRename.getEntries().add(new DataToolEntry(LISTEXPLORER, "EXPLORER"));
        explorerOneRename.getEntries().add(new DataToolEntry(TEXTFIELD, "NEW EXPLORER NAME"));
        explorerOneRename.getEntries().add(new DataToolEntry(TEXTFIELD, "NEW SURVEYOR NAME"));
        explorerOneRename.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        explorerOneRename.setOnApplyActionEvent(onDataToolRenameExplorer());

        DataTool sectionChangeColor = new DataTool("SECTION -> CHANGE THE COLOR");
        // The list is filled with section names (`LISTSECTION`), and the handler treats index 0 as
        // a section; the picker sits at 1 and the button at 2.
        sectionChangeColor.getEntries().add(new DataToolEntry(LISTSECTION, "EXPLORER"));
        sectionChangeColor.getEntries().add(new DataToolEntry(COLORCHOOSER, "NEW COLOR"));
        sectionChangeColor.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        sectionChangeColor.setOnApplyActionEvent(onDataToolChangeColorSection());

        // Same layout as the single-explorer rename, but keyed by section, so every station of
        // that section is rewritten.
        DataTool explorerAllSectionRename = new DataTool("SECTION -> RENAME EXPLORER");
        explorerAllSectionRename.getEntries().add(new DataToolEntry(LISTSECTION, "SECTION"));
        explorerAllSectionRename.getEntries().add(new DataToolEntry(TEXTFIELD, "NEW EXPLORER NAME"));
        explorerAllSectionRename.getEntries().add(new DataToolEntry(TEXTFIELD, "NEW SURVEYOR NAME"));
        explorerAllSectionRename.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        explorerAllSectionRename.setOnApplyActionEvent(onDataToolRenameExplorerOfSection());

        // Only the section combo (0) and button (1); deletion happens on the first valid click
        // without any further confirmation.
        DataTool sectionDelete = new DataTool("SECTION -> DELETE");
        sectionDelete.getEntries().add(new DataToolEntry(LISTSECTION, "SECTION"));
        sectionDelete.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        sectionDelete.setOnApplyActionEvent(onDataToolDeleteSection());

        DataTool sectionMerge = new DataTool("SECTION -> MERGE");
        // Checkbox list at 0 for the sources, target combo at 1, button at 2.
        sectionMerge.getEntries().add(new DataToolEntry(CHECKLISTSECTIONS, "SECTION TO BE MERGED"));
        sectionMerge.getEntries().add(new DataToolEntry(LISTSECTION, "MERGE INTO"));
        sectionMerge.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        sectionMerge.setOnApplyActionEvent(onDataToolMergeSections());

        //STATION
        DataTool stationNameDelete = new DataTool("STATION -> DELETE ALL NAMES");
        // With no inputs, the apply button is the only child, which is why its handler addresses
        // index 0.
        stationNameDelete.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        stationNameDelete.setOnApplyActionEvent(onDataToolDeleteAllStationName());

        DataTool stationLockSelection = new DataTool("STATION -> LOCK RANGE");
        // The two labels take indices 0 and 2, pushing the station combos to 1 and 3 and the
        // button to 4, which are the positions the lock and unlock handlers parse.
        stationLockSelection.getEntries().add(new DataToolEntry(TEXTLABEL, "FROM"));
        stationLockSelection.getEntries().add(new DataToolEntry(LISTSTATION, "STATION"));
        stationLockSelection.getEntries().add(new DataToolEntry(TEXTLABEL, "TO"));
        stationLockSelection.getEntries().add(new DataToolEntry(LISTSTATION, "STATION"));
        stationLockSelection.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        stationLockSelection.setOnApplyActionEvent(onDataToolLockStationRange());

        DataTool stationUnlockSelection = new DataTool("STATION -> UNLOCK RANGE");
        stationUnlockSelection.getEntries().add(new DataToolEntry(TEXTLABEL, "FROM"));
        stationUnlockSelection.getEntries().add(new DataToolEntry(LISTSTATION, "STATION"));
        stationUnlockSelection.getEntries().add(new DataToolEntry(TEXTLABEL, "TO"));
        stationUnlockSelection.getEntries().add(new DataToolEntry(LISTSTATION, "STATION"));
        stationUnlockSelection.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        stationUnlockSelection.setOnApplyActionEvent(onDataToolUnlockStationRange());

        //PROJECT
        DataTool renameProject = new DataTool("PROJECT -> RENAME");
        // Text field at 0 and button at 1; an empty field makes the handler do nothing.
        renameProject.getEntries().add(new DataToolEntry(TEXTFIELD, "NEW NAME"));
        renameProject.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        renameProject.setOnApplyActionEvent(onDataToolRenameProject());

        DataTool changeGeocode = new DataTool("PROJECT -> CHANGE GEOCODE");
        changeGeocode.getEntries().add(new DataToolEntry(TEXTFIELD, "NEW GEOCODE"));
        changeGeocode.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        changeGeocode.setOnApplyActionEvent(onDataToolChangeGeocodeProject());

        DataTool changeUnitProject = new DataTool("PROJECT -> CHANGE UNIT");
        // `{UNIT}` is substituted when the panel is built, showing the unit the project would be
        // switched to rather than the current one.
        changeUnitProject.getEntries().add(new DataToolEntry(TEXTLABEL, "CHANGE UNIT TO : {UNIT}"));
        changeUnitProject.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        changeUnitProject.setOnApplyActionEvent(onDataToolChangeUnitProject());

        DataTool changeDecoProject = new DataTool("PROJECT -> CHANGE DECLINATION CORRECTION MODE");
        // `{DECOMODE}` is substituted with the current mode, "mag" or "geo", read when the panel
        // is built.
        changeDecoProject.getEntries().add(new DataToolEntry(TEXTLABEL, "CURRENT AZIMUTH MODE : {DECOMODE}"));
        changeDecoProject.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        changeDecoProject.setOnApplyActionEvent(onDataToolChangeAzimuthModeProject());

        DataTool anonymizeProject = new DataTool("PROJECT -> MAKE ANONYMOUS");
        // Static description only; the handler below does the actual replacement of explorer,
        // comment, section and date.
        anonymizeProject.getEntries().add(new DataToolEntry(TEXTLABEL, "REMOVE COMMENT,SECTION,EXPLORER,DATE"));
        anonymizeProject.getEntries().add(new DataToolEntry(APPLY, "ANONYMIZE"));
        anonymizeProject.setOnApplyActionEvent(onDataToolAnonymizeProject());

        DataTool autoCorrectIncoherenceProject = new DataTool("PROJECT -> AUTO-CORRECT INCOHERENT DATA");
        // The work is delegated entirely to the cave file's `correctDataInconsistency`; this label
        // just describes it.
        autoCorrectIncoherenceProject.getEntries().add(new DataToolEntry(TEXTLABEL, "CHANGES LENGTH TO AVOID INCOHERENCE"));
        autoCorrectIncoherenceProject.getEntries().add(new DataToolEntry(APPLY, "ADJUST"));
        autoCorrectIncoherenceProject.setOnApplyActionEvent(onDataToolAutoCorrectIncoherenceProject());

        DataTool exchangeColorProject = new DataTool("PROJECT -> REPLACE COLOR");
        // Color combo of `Label`s at 0, picker at 1, button at 2.
        exchangeColorProject.getEntries().add(new DataToolEntry(LISTCOLOR, "TARGET COLOR"));
        exchangeColorProject.getEntries().add(new DataToolEntry(COLORCHOOSER, "NEW COLOR"));
        exchangeColorProject.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        exchangeColorProject.setOnApplyActionEvent(onDataToolExchangeColorProject());

        DataTool defaultWallProject = new DataTool("PROJECT -> ADD DEFAULT WALLS");
        // Size field at 0, button at 1; the value is parsed as a double in the project's current
        // unit.
        defaultWallProject.getEntries().add(new DataToolEntry(TEXTFIELD, "SIZE"));
        defaultWallProject.getEntries().add(new DataToolEntry(APPLY, "APPLY"));
        defaultWallProject.setOnApplyActionEvent(onDataToolAddDefaultWallsToProject());

        //Adding all the tools to the data tool list
        dataTools.addAll(FXCollections.observableArrayList(renameProject, changeGeocode, changeUnitProject, changeDecoProject,
                anonymizeProject, autoCorrectIncoherenceProject, exchangeColorProject, defaultWallProject,
                sectionRename, sectionChangeColor, sectionDelete, explorerAllSectionRename, sectionMerge,
                stationNameDelete, stationLockSelection, stationUnlockSelection,
                explorerOneRename));

        //Populate choicebox
        dataTools.forEach((dataTool) -> {
            // Only names go into the choice box; the selection listener and `onReloadTool` map a
            // name back to its `DataTool` by string equality.
            dataToolChoiceBox.getItems().add(dataTool.getName());
        });

        //Create listener if the selectedItem in the choiceBox change and then create the workspace
        dataToolChoiceBox.getSelectionModel().selectedItemProperty().addListener(onDataToolSelectionChanged());

    }

    /**
     * Gives walls to stations that have essentially none. Only rows whose four walls are all below
     * 1 are overwritten; a station with any wall of 1 or more is left untouched.
     */
    private EventHandler<ActionEvent> onDataToolAddDefaultWallsToProject() {
        return (event) -> {
            // `Double.valueOf` throws `NumberFormatException` on empty or non-numeric text, which
            // happens before the undo point is created, so a bad entry leaves no undo step.
            double wallSize = Double.valueOf(((TextField) dataToolVBox.getChildren().get(0)).getText());
            core.mainController.createUndo("Auto Wall");

            core.mainCaveFile.getSurveyData().forEach((surveyData) -> {
                // Example: with size 2, walls L=0.5, R=0, U=0, D=0.8 all become 2. With L=1.0 and
                // the others at 0, the row is skipped.
                if (surveyData.getLeft() < 1 && surveyData.getRight() < 1 && surveyData.getUp() < 1 && surveyData.getDown() < 1) {
                    surveyData.setLeft(wallSize);
                    surveyData.setRight(wallSize);
                    surveyData.setUp(wallSize);
                    surveyData.setDown(wallSize);

                }
            });

            ((Button)dataToolVBox.getChildren().get(1)).setText("DONE");
            ((Button)dataToolVBox.getChildren().get(1)).setDisable(true);
            // The header is refreshed before the geometry is rebuilt and redrawn.
            core.mainController.displayHeader();
            builder.rebuildRedraw();

        };
    }

    /**
     * Moves every station of the checked sections into the chosen target section.
     */
    private EventHandler<ActionEvent> onDataToolMergeSections() {
        return (event) -> {
            // Unchecked cast to the `ListView<CheckBox>` built for `CHECKLISTSECTIONS`; checkbox
            // texts are section names without tags, which are the values compared against
            // `getSectionNoTags`.
            List<String> sections = ((ListView<CheckBox>) dataToolVBox.getChildren().get(0)).getItems()
                    .stream()
                    .filter(box -> box.isSelected())
                    .map(box -> box.getText())
                    .collect(Collectors.toList());
            // The combo holds the untagged section strings built for `LISTSECTION`; this is null
            // until the user picks one.
            String sectionName = (String) ((ComboBox) dataToolVBox.getChildren().get(1)).getSelectionModel().getSelectedItem();

            // `Collectors.toList` never yields null, so in practice the guard requires a chosen
            // target and at least one checked section.
            if (sectionName != null && sections != null && (!sectionName.isEmpty()) && (!sections.isEmpty())) {
                core.mainController.createUndo("Merge Sections");
                core.mainCaveFile.getSurveyData().stream()
                        .filter(data -> sections.contains(data.getSectionNoTags()))
                        .forEach(data -> {
                            // Only the untagged part of the section is replaced; each station
                            // keeps its own tag suffix from `getSectionTags`. A target that is
                            // also checked is simply reassigned to itself.
                            data.setSection(sectionName + data.getSectionTags());
                        });

                ((Button)dataToolVBox.getChildren().get(2)).setText("DONE");
                ((Button)dataToolVBox.getChildren().get(2)).setDisable(true);

                // The redraw runs only when something was merged; an invalid selection leaves the
                // data and the button unchanged.
                builder.rebuildRedraw();
            }

        };
    }

    /**
     * Replaces one existing color with the picked one on every station whose color string equals
     * the selected label's text.
     */
    private EventHandler<ActionEvent> onDataToolExchangeColorProject() {
        return (event) -> {
            // The combo holds Labels, not strings, so the color is read from the selected label's
            // text; with no label chosen it stays null.
            Label oldColorLabel = (Label) ((ComboBox) dataToolVBox.getChildren().get(0)).getSelectionModel().getSelectedItem();
            String oldColor = oldColorLabel == null ? null : oldColorLabel.getText();
            // The new color is stored in the web form the cave files use. Rows match only when
            // their stored string is identical to the chosen label text.
            String newColor = Utils.encodeWebColor(((ColorPicker) dataToolVBox.getChildren().get(1)).getValue());

            // The undo point and the changes happen only when both colors are non-empty strings.
            if (oldColor != null && newColor != null && (!oldColor.isEmpty()) && (!newColor.isEmpty())) {
                core.mainController.createUndo("Exchange Color");
                core.mainCaveFile.getSurveyData().stream()
                        .filter(data -> data.getColor().equals(oldColor))
                        .forEach(data -> {
                            data.setColor(newColor);
                        });

                ((Button)dataToolVBox.getChildren().get(2)).setText("DONE");
                ((Button)dataToolVBox.getChildren().get(2)).setDisable(true);
                builder.rebuildRedraw();
            }

        };
    }

    /**
     * Rebuilds the current tool's controls so that lists reflect data changed since the last
     * build; it also replaces a disabled DONE button with a fresh, enabled apply button.
     */
    @FXML
    private void onReloadTool(ActionEvent event) {
        
        
        // Nothing happens without a selection. Otherwise `get()` finds the tool, since every
        // choice-box item came from a `dataTools` name.
        if(dataToolChoiceBox.getSelectionModel().getSelectedItem() != null) {
            updateToolDataFields(dataTools.stream()
                    .filter((tool) -> tool.getName().equals(dataToolChoiceBox.getSelectionModel().getSelectedItem()))
                    .findFirst()
                    .get());
        }
    }

    /**
     * No inputs are read; the handler takes an undo point, runs the cave file's own correction,
     * then marks the button at index 1 as done.
     */
    private EventHandler<ActionEvent> onDataToolAutoCorrectIncoherenceProject() {
        return (event) -> {
            core.mainController.createUndo("AutoCorrect");
            core.mainCaveFile.correctDataInconsistency();
            ((Button)dataToolVBox.getChildren().get(1)).setText("DONE");
            ((Button)dataToolVBox.getChildren().get(1)).setDisable(true);
            builder.rebuildRedraw();
            // Consumes the event once the redraw has been started.
            event.consume();
        };
    }

    /**
     * Replaces identifying text with the decimal form of `String.hashCode`, for example explorer
     * "A" becomes "65". Equal inputs give equal outputs, so stations that shared an explorer or
     * section still share one afterwards.
     */
    private EventHandler<ActionEvent> onDataToolAnonymizeProject() {
        return (event) -> {
            core.mainController.createUndo("Anonymize");
            core.mainCaveFile.getSurveyData().forEach((data) -> {
                data.setExplorer(String.valueOf(data.getExplorer().hashCode()));
                // Empty comments are left empty rather than being turned into the hash of ""
                // ("0").
                if(!data.getComment().isEmpty()){
                    data.setComment(String.valueOf(data.getComment().hashCode()));
                }
                // Every date becomes today's date in `LocalDate`'s ISO form (yyyy-MM-dd), so all
                // stations end up with the same date.
                data.setDate(LocalDate.now().toString());
                // Uses `getSection`, tags included, so the tag suffix is folded into the hash and
                // no longer stands apart from the section name.
                data.setSection(String.valueOf(data.getSection().hashCode()));
            });
            
            ((Button)dataToolVBox.getChildren().get(1)).setText("DONE");
            ((Button)dataToolVBox.getChildren().get(1)).setDisable(true);
            builder.rebuildRedraw();
            event.consume();
        };
    }    
    
    
    /**
     * Raw listener whose `newValue` is the newly selected tool name; it rebuilds the workspace for
     * the matching tool on every change of selection.
     */
    private ChangeListener onDataToolSelectionChanged() {
        return (ObservableValue ov, Object oldValue, Object newValue) -> {
            updateToolDataFields(dataTools.stream()
                    .filter((tool) -> tool.getName().equals(newValue))
                    .findFirst()
                    .get());
        };
    }

    /**
     * Clears the VBox and appends one control per entry in declaration order. The lists are
     * snapshots of the survey data at build time and do not update until the next rebuild.
     */
    private void updateToolDataFields(DataTool dataTool) {
        dataToolVBox.getChildren().clear();

        for (DataToolEntry entry : dataTool.getEntries()) {
            switch (entry.entryType) {
                case TEXTFIELD:
                    TextField textField = new TextField();
                    textField.setPromptText(entry.displayName);
                    textField.getStyleClass().add("tooldatafield");
                    dataToolVBox.getChildren().add(textField);

                    break;
                case LISTSECTION:
                    ComboBox sectionComboBox = new ComboBox();
                    // Section names are stripped of tags, deduplicated and sorted, so a section
                    // split across several tags appears once.
                    core.mainCaveFile.getSurveyData().stream().map(SurveyData::getSectionNoTags).distinct().sorted().forEach((section) -> {
                        sectionComboBox.getItems().add(section);
                    });
                    sectionComboBox.getStyleClass().add("tooldatafield");

                    dataToolVBox.getChildren().add(sectionComboBox);
                    // Autocompletion is attached after the combo is placed in the VBox; the same
                    // wrapping is applied to the explorer list, but not to the station or color
                    // lists.
                    new ComboBoxAutoComplete<>(sectionComboBox);

                    break;
                case LISTEXPLORER:
                    ComboBox explorerComboBox = new ComboBox();
                    // Explorer values are the full `getExplorer` strings, deduplicated in
                    // first-seen order and unsorted; the rename handler matches these exact
                    // strings.
                    core.mainCaveFile.getSurveyData().stream().map(SurveyData::getExplorer).distinct().forEach((explorer) -> {
                        explorerComboBox.getItems().add(explorer);
                    });

                    explorerComboBox.getStyleClass().add("tooldatafield");
                    dataToolVBox.getChildren().add(explorerComboBox);
                    new ComboBoxAutoComplete<>(explorerComboBox);

                    break;
                case LISTSTATION:
                    ComboBox stationComboBox = new ComboBox();
                    // Items are station IDs, not strings. The range handlers turn the selection
                    // back into an `int` via `String.valueOf` and `Integer.parseInt`.
                    core.mainCaveFile.getSurveyData().stream().map(SurveyData::getID).distinct().forEach((id) -> {
                        stationComboBox.getItems().add(id);
                    });

                    stationComboBox.getStyleClass().add("tooldatafield");
                    dataToolVBox.getChildren().add(stationComboBox);

                    break;
                case LISTCOLOR:
                    ComboBox colorComboBox = new ComboBox();
                    // Each distinct stored color becomes a `Label` showing the raw string on that
                    // color. `Color.valueOf` throws `IllegalArgumentException` for a string it
                    // cannot parse, which stops the panel from being built.
                    core.mainCaveFile.getSurveyData().stream().map(SurveyData::getColor).distinct().forEach((color) -> {

                        Label label = new Label();
                        label.setText(color);
                        label.setBackground(new Background(new BackgroundFill(Color.valueOf(color), CornerRadii.EMPTY, Insets.EMPTY)));
                        colorComboBox.getItems().add(label);
                    });

                    colorComboBox.getStyleClass().add("tooldatafield");
                    dataToolVBox.getChildren().add(colorComboBox);

                    break;
                case APPLY:
                    Button button = new Button();
                    button.setText(entry.displayName);
                    // Every rebuild creates a new button wired to the tool's handler, so earlier
                    // DONE or disabled states never carry over.
                    button.setOnAction(dataTool.getOnApplyActionEvent());
                    button.getStyleClass().add("tooldatafield");

                    dataToolVBox.getChildren().add(button);
                    break;
                case COLORCHOOSER:
                    // A new `ColorPicker` starts at white, so the color handlers receive white if
                    // the user never changes it.
                    ColorPicker colorPicker = new ColorPicker();
                    colorPicker.getStyleClass().add("tooldatafield");
                    dataToolVBox.getChildren().add(colorPicker);

                    break;
                case TEXTLABEL:
                    Label label = new Label();

                    // `{UNIT}` becomes the meter symbol when the unit string contains the feet
                    // symbol, otherwise the feet symbol; `{DECOMODE}` shows the current azimuth
                    // mode. Labels without placeholders pass through unchanged.
                    label.setText(entry.displayName
                            .replace("{UNIT}", core.mainCaveFile.getUnit()
                                    .contains(Constant.FEETUNIT.getSymbol()) ? Constant.METERUNIT.getSymbol() : Constant.FEETUNIT.getSymbol())
                            .replace("{DECOMODE}", core.mainCaveFile.getUseMagneticAzimuth() ? "mag" : "geo"));

                    label.getStyleClass().add("texttoolbar");

                    dataToolVBox.getChildren().add(label);
                    break;
                case CHECKLISTSECTIONS:
                    // Checkbox list for multi-selection. Mnemonic parsing is turned off so that an
                    // underscore in a section name is shown literally and not taken as a shortcut
                    // marker.
                    ListView listView = new ListView();
                    core.mainCaveFile.getSurveyData().stream().map(SurveyData::getSectionNoTags).distinct().sorted().forEach((section) -> {
                        CheckBox checkbox = new CheckBox();
                        checkbox.setText(section);
                        checkbox.setMnemonicParsing(false);
                        listView.getItems().add(checkbox);

                    });

                    listView.getStyleClass().add("tooldatafield");
                    dataToolVBox.getChildren().add(listView);

                    break;
            }
        }
    }

    /**
     * Renames a section while keeping each station's tag suffix. The selected name is untagged, so
     * stations with every tag variant of that section are renamed together.
     */
    private EventHandler<ActionEvent> onDataToolRenameSection() {
        return (event) -> {
            String sectionName = (String) ((ComboBox) dataToolVBox.getChildren().get(0)).getSelectionModel().getSelectedItem();
            String newName = String.valueOf(((TextField) dataToolVBox.getChildren().get(1)).getText());

            // Both the chosen section and the new name must be non-empty; otherwise nothing
            // changes and the event is still consumed.
            if (sectionName != null && newName != null && (!sectionName.isEmpty()) && (!newName.isEmpty())) {
                core.mainController.createUndo("Rename Section");
                core.mainCaveFile.getSurveyData().stream()
                        .filter(data -> data.getSectionNoTags().equals(sectionName))
                        .forEach(data -> {
                            data.setSection(newName + data.getSectionTags());
                        });

                ((Button)dataToolVBox.getChildren().get(2)).setText("DONE");
                ((Button)dataToolVBox.getChildren().get(2)).setDisable(true);
                builder.rebuildRedraw();
            }
            event.consume();
        };
    }

    /**
     * Rewrites every station whose explorer string exactly equals the chosen one. Either new field
     * may be empty but not both, and an empty field is passed to `getExplorerSurveyorXML` as-is,
     * not filled from the old value.
     */
    private EventHandler<ActionEvent> onDataToolRenameExplorer() {
        return (event) -> {
            String explorerName = (String) ((ComboBox) dataToolVBox.getChildren().get(0)).getSelectionModel().getSelectedItem();
            String newExplorerName = String.valueOf(((TextField) dataToolVBox.getChildren().get(1)).getText());
            String newSurveyorName = String.valueOf(((TextField) dataToolVBox.getChildren().get(2)).getText());

            if (explorerName != null && newExplorerName != null && newSurveyorName != null && (!explorerName.isEmpty()) && ((!newExplorerName.isEmpty()) || (!newSurveyorName.isEmpty()))) {
                core.mainController.createUndo("Rename Explorer");
                core.mainCaveFile.getSurveyData().stream()
                        .filter(data -> data.getExplorer().equals(explorerName))
                        .forEach(data -> {
                            // The combined explorer/surveyor string is built by
                            // `SurveyData.getExplorerSurveyorXML`; the new stored value no longer
                            // equals the combo item it replaced.
                            data.setExplorer(SurveyData.getExplorerSurveyorXML(newExplorerName, newSurveyorName));
                        });

                ((Button)dataToolVBox.getChildren().get(3)).setText("DONE");
                ((Button)dataToolVBox.getChildren().get(3)).setDisable(true);
                builder.rebuildRedraw();

            }

            event.consume();
        };
    }

    /**
     * Colors every station of the chosen section, tags ignored, with the picker's color encoded by
     * `Utils.encodeWebColor`.
     */
    private EventHandler<ActionEvent> onDataToolChangeColorSection() {
        return (event) -> {
            String sectionName = (String) ((ComboBox) dataToolVBox.getChildren().get(0)).getSelectionModel().getSelectedItem();
            Color newColor = ((ColorPicker) dataToolVBox.getChildren().get(1)).getValue();

            if (sectionName != null && newColor != null && (!sectionName.isEmpty())) {
                core.mainController.createUndo("ChangeColor");
                core.mainCaveFile.getSurveyData().stream()
                        .filter(data -> data.getSectionNoTags().equals(sectionName))
                        .forEach(data -> {
                            // The encoding runs once per matching row and gives the same string
                            // each time.
                            data.setColor(Utils.encodeWebColor(newColor));
                        });

                ((Button)dataToolVBox.getChildren().get(2)).setText("DONE");
                ((Button)dataToolVBox.getChildren().get(2)).setDisable(true);
                builder.rebuildRedraw();
            }

            event.consume();
        };
    }

    /**
     * Sets explorer and/or surveyor for all stations of a section. A blank field keeps each
     * station's existing part, read through `getXMLExplorer` or `getXMLSurveyor`.
     */
    private EventHandler<ActionEvent> onDataToolRenameExplorerOfSection() {
        return (event) -> {
            String sectionName = (String) ((ComboBox) dataToolVBox.getChildren().get(0)).getSelectionModel().getSelectedItem();
            String newExplorerName = String.valueOf(((TextField) dataToolVBox.getChildren().get(1)).getText());
            String newSurveyorName = String.valueOf(((TextField) dataToolVBox.getChildren().get(2)).getText());

            // The guard checks `isEmpty` but the loop checks `isBlank`: "   " for explorer with an
            // empty surveyor passes the guard, then both parts are kept from the old data, so only
            // an undo step and a redraw result.
            if (sectionName != null && newExplorerName != null && newSurveyorName != null && (!sectionName.isEmpty()) && ((!newExplorerName.isEmpty()) || (!newSurveyorName.isEmpty()))) {
                core.mainController.createUndo("Rename Explorer of a Section");
                core.mainCaveFile.getSurveyData().stream()
                        .filter(data -> data.getSectionNoTags().equals(sectionName))
                        .forEach(data -> {
                            String explorerName = newExplorerName;
                            String surveyorName = newSurveyorName;

                            if (newExplorerName.isBlank()) {
                                explorerName = data.getXMLExplorer();
                            }

                            if (newSurveyorName.isBlank()) {
                                surveyorName = data.getXMLSurveyor();
                            }

                            data.setExplorer(SurveyData.getExplorerSurveyorXML(explorerName, surveyorName));
                        });

                ((Button)dataToolVBox.getChildren().get(3)).setText("DONE");
                ((Button)dataToolVBox.getChildren().get(3)).setDisable(true);
                builder.rebuildRedraw();
            }

            event.consume();
        };
    }

    /**
     * Removes, in place, every row of the list returned by `getSurveyData` whose untagged section
     * equals the choice, so all tag variants of that section are deleted.
     */
    private EventHandler<ActionEvent> onDataToolDeleteSection() {
        return (event) -> {
            String sectionName = (String) ((ComboBox) dataToolVBox.getChildren().get(0)).getSelectionModel().getSelectedItem();

            if (sectionName != null && (!sectionName.isEmpty())) {
                core.mainController.createUndo("Delete Section");
                core.mainCaveFile.getSurveyData().removeIf(data -> data.getSectionNoTags().equals(sectionName));

                ((Button)dataToolVBox.getChildren().get(1)).setText("DONE");
                ((Button)dataToolVBox.getChildren().get(1)).setDisable(true);
                builder.rebuildRedraw();
            }

            event.consume();
        };
    }

    /**
     * Clears every station's name to the empty string; station IDs are not touched.
     */
    private EventHandler<ActionEvent> onDataToolDeleteAllStationName() {
        return (event) -> {
            core.mainController.createUndo("Delete All Station Name");
            core.mainCaveFile.getSurveyData().forEach((data) -> {
                data.setName("");
            });

            ((Button)dataToolVBox.getChildren().get(0)).setText("DONE");
            ((Button)dataToolVBox.getChildren().get(0)).setDisable(true);

            builder.rebuildRedraw();

            event.consume();
        };
    }

    /**
     * Locks every station whose ID lies in the inclusive range FROM..TO. For example FROM 5 and TO
     * 9 lock IDs 5 to 9, while FROM 9 and TO 5 match nothing, yet still create an undo step and
     * show DONE.
     */
    private EventHandler<ActionEvent> onDataToolLockStationRange() {
        return (event) -> {
            // An empty combo makes parseInt throw here, before the undo point is created.
            int idMin = Integer.parseInt(String.valueOf(((ComboBox) dataToolVBox.getChildren().get(1)).getSelectionModel().getSelectedItem()));
            int idMax = Integer.parseInt(String.valueOf(((ComboBox) dataToolVBox.getChildren().get(3)).getSelectionModel().getSelectedItem()));
            core.mainController.createUndo("Lock Range Station");

            core.mainCaveFile.getSurveyData().stream()
                    .filter(data -> data.getID() >= idMin && data.getID() <= idMax)
                    .forEach(data -> {
                        data.setLocked(true);
                    });

            ((Button)dataToolVBox.getChildren().get(4)).setText("DONE");
            ((Button)dataToolVBox.getChildren().get(4)).setDisable(true);
            builder.rebuildRedraw();
            event.consume();
        };
    }

    /**
     * Inverse of the lock tool with the same inclusive range and combo indices 1 and 3. An empty
     * selection parses "null" and throws before the undo is created.
     */
    private EventHandler<ActionEvent> onDataToolUnlockStationRange() {
        return (event) -> {
            int idMin = Integer.parseInt(String.valueOf(((ComboBox) dataToolVBox.getChildren().get(1)).getSelectionModel().getSelectedItem()));
            int idMax = Integer.parseInt(String.valueOf(((ComboBox) dataToolVBox.getChildren().get(3)).getSelectionModel().getSelectedItem()));
            core.mainController.createUndo("Unlock Range Station");

            core.mainCaveFile.getSurveyData().stream()
                    .filter(data -> data.getID() >= idMin && data.getID() <= idMax)
                    .forEach(data -> {
                        data.setLocked(false);
                    });

            ((Button)dataToolVBox.getChildren().get(4)).setText("DONE");
            ((Button)dataToolVBox.getChildren().get(4)).setDisable(true);
            builder.rebuildRedraw();
            event.consume();
        };
    }

    /**
     * Changes only the cave name, so a header refresh is enough and no rebuild or redraw is
     * triggered.
     */
    private EventHandler<ActionEvent> onDataToolRenameProject() {
        return (event) -> {
            String name = String.valueOf(((TextField) dataToolVBox.getChildren().get(0)).getText());

            if (!name.isEmpty()) {
                core.mainController.createUndo("Rename Project");
                core.mainCaveFile.setCaveName(name);
                ((Button)dataToolVBox.getChildren().get(1)).setText("DONE");
                ((Button)dataToolVBox.getChildren().get(1)).setDisable(true);
                core.mainController.displayHeader();
            }

            event.consume();
        };
    }

    /**
     * Flips between magnetic and geographic azimuth. No undo point is created and the button is
     * never marked done, so each click toggles the mode again.
     */
    private EventHandler<ActionEvent> onDataToolChangeAzimuthModeProject() {
        return (event) -> {
            core.mainCaveFile.setUseMagneticAzimuth(!core.mainCaveFile.getUseMagneticAzimuth());
            core.mainController.displayHeader();
            // `satelliteImageSet` is reset to null before the redraw, as the unit change also
            // does.
            core.satelliteImageSet = null;
            builder.rebuildRedraw();
            event.consume();
        };
    }

    /**
     * Stores the typed geocode string as-is; any non-empty text is accepted.
     */
    private EventHandler<ActionEvent> onDataToolChangeGeocodeProject() {
        return (event) -> {
            String geocode = String.valueOf(((TextField) dataToolVBox.getChildren().get(0)).getText());

            if (!geocode.isEmpty()) {
                core.mainController.createUndo("Change Geocode Project");
                core.mainCaveFile.setGeoCoding(geocode);
                ((Button)dataToolVBox.getChildren().get(1)).setText("DONE");
                ((Button)dataToolVBox.getChildren().get(1)).setDisable(true);
                core.mainController.displayHeader();
            }

            event.consume();
        };
    }

    /**
     * Converts the project between meters and feet and scales lengths, depths, walls and shape
     * radii.
     */
    private EventHandler<ActionEvent> onDataToolChangeUnitProject() {
        return (event) -> {
            // The undo point is taken unconditionally before any value changes.
            core.mainController.createUndo("Change Unit");

            double factor;

            // A unit string containing the meter symbol converts to feet; any other value,
            // including one containing neither symbol, converts to meters.
            if (core.mainCaveFile.getUnit().contains(Constant.METERUNIT.getSymbol())) {
                // Feet per meter; 0.3048 below is meters per foot. For example, a 10 m length
                // becomes 32.8083989 before rounding.
                factor = 3.28083989;
                core.mainCaveFile.setUnit(Constant.FEETUNIT.getSymbol());
            } else {
                factor = 0.3048;
                core.mainCaveFile.setUnit(Constant.METERUNIT.getSymbol());

            }

            core.mainCaveFile.getSurveyData().forEach((data) -> {
                // Testing the factor against the same literal it was given picks the branch
                // exactly: feet results go through `roundTo1Decimal` and meter results through
                // `roundTo2Decimal`.
                if (factor == 3.28083989) {
                    data.setLength(Utils.roundTo1Decimal(data.getLength() * factor));
                    data.setDepth(Utils.roundTo1Decimal(data.getDepth() * factor));
                    data.setDepthIn(Utils.roundTo1Decimal(data.getDepthIn() * factor));
                    data.setLeft(Utils.roundTo1Decimal(data.getLeft() * factor));
                    data.setRight(Utils.roundTo1Decimal(data.getRight() * factor));
                    data.setUp(Utils.roundTo1Decimal(data.getUp() * factor));
                    data.setDown(Utils.roundTo1Decimal(data.getDown() * factor));

                    // Shape radii are scaled with the same factor and rounding helper, so shapes
                    // stay consistent with the scaled walls.
                    data.getShape().getRadiusCollection().forEach((radiusVector) -> {
                        radiusVector.setLength(Utils.roundTo1Decimal(radiusVector.getLength() * factor));
                    });

                } else {
                    data.setLength(Utils.roundTo2Decimal(data.getLength() * factor));
                    data.setDepth(Utils.roundTo2Decimal(data.getDepth() * factor));
                    data.setDepthIn(Utils.roundTo2Decimal(data.getDepthIn() * factor));
                    data.setLeft(Utils.roundTo2Decimal(data.getLeft() * factor));
                    data.setRight(Utils.roundTo2Decimal(data.getRight() * factor));
                    data.setUp(Utils.roundTo2Decimal(data.getUp() * factor));
                    data.setDown(Utils.roundTo2Decimal(data.getDown() * factor));

                    data.getShape().getRadiusCollection().forEach((radiusVector) -> {
                        radiusVector.setLength(Utils.roundTo2Decimal(radiusVector.getLength() * factor));
                    });
                }
            });

            ((Button)dataToolVBox.getChildren().get(1)).setText("DONE");
            ((Button)dataToolVBox.getChildren().get(1)).setDisable(true);
            core.mainController.displayHeader();
            // `satelliteImageSet` is reset to null and the header refreshed before the rebuild, so
            // the redraw and the header show the new unit.
            core.satelliteImageSet = null;
            builder.rebuildRedraw();
            event.consume();
        };
    }

}
