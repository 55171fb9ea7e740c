/*
 * Robolectric tests that drive the documentation screen through its own controls. They cover
 * adding, renaming and deleting customer entries, ticking question flags and writing memos, and a
 * full export and import round trip. Each test starts from App.main, which stores an activated app
 * on one course before it builds MainActivity. Helpers read the overview through its adapter, open
 * entries, find a question row in the expanded category list and answer the latest alert dialog.
 * Export and import finish asynchronously, so their helpers poll with short sleeps, and the import
 * tests delete every database in between to act as a fresh install.
 */
package com.pelvolio.wildskills;

import static com.pelvolio.wildskills.App.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentationTest {

    /**
     * Supplies resources, the external files directory and the databases that the tests inspect
     * directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds every row through the adapter with no recycled view, so it returns all entries in
     * adapter order even when the list has not laid out its children.
     */
    private static String[] overview(Documentation docu) {
        ListView list = docu.findViewById(R.id.listViewDocuOverview);
        String[] texts = new String[list.getAdapter().getCount()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewDocuItem)).getText().toString();
        return texts;
    }

    /** Adds an entry through the add control and saves the given name with the back button. */
    private static void addCustomer(Documentation docu, String name) {
        // Finds the add control by its visible label. A new entry opens the detail pane with the
        // dokustandard text, which is checked before it is replaced.
        App.click(docu, "Neuer Eintrag");
        assertEquals(View.VISIBLE, docu.findViewById(R.id.relativeLayoutDocuDetail).getVisibility());
        EditText description = docu.findViewById(R.id.editTextDocuDescription);
        assertEquals(docu.getString(R.string.dokustandard), description.getText().toString());
        description.setText(name);
        // The detail pane's back button is what stores the description. The first test shows that
        // the system back discards an edit.
        docu.findViewById(R.id.buttonBackDocu).performClick();
        assertEquals(View.VISIBLE, docu.findViewById(R.id.relativeLayoutDocuOverview).getVisibility());
    }

    private static void openEntry(Documentation docu, int position) {
        ListView list = docu.findViewById(R.id.listViewDocuOverview);
        // Idling lets the list lay out its children, because getChildAt only covers rows on
        // screen. The position must therefore be a visible row.
        App.idle();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        assertEquals(View.VISIBLE, docu.findViewById(R.id.relativeLayoutDocuDetail).getVisibility());
    }

    /** The shown row of the given question of category 0, after expanding that category. */
    private static View questionRow(Documentation docu, int question) {
        // Question rows are children of category 0. The first group is expanded so its rows exist
        // among the list's laid-out children.
        ExpandableListView list = docu.findViewById(R.id.expandableListViewDocuCategories);
        list.expandGroup(0);
        App.idle();
        String text = (String) list.getExpandableListAdapter().getChild(0, question);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.textViewDetailEdit0);
            // Matches by prefix because a shown question carries a suffix, the dokufrage string in
            // the second test. Only laid-out rows are searched, so a question scrolled off screen
            // fails with the AssertionError below.
            if (shown != null && shown.getText().toString().startsWith(text)) return list.getChildAt(i);
        }
        throw new AssertionError("question not shown: " + text);
    }

    private static Documentation documentation(MainActivity main) {
        return App.open(main, R.id.buttonDocumentation, Documentation.class);
    }

    private static void answer(String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Any label other than "Ja" presses the negative button. Idling then runs whatever the
        // click posted.
        dialog.getButton(button.equals("Ja") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
    }

    @Test
    public void overviewListsActiveEntriesAndTheBackButtonSavesTheDescription() {
        Documentation docu = documentation(App.main(0));
        // A freshly set up course has no entries.
        assertEquals(0, overview(docu).length);
        addCustomer(docu, "Bäckerei Huber");
        addCustomer(docu, "Autohaus Maier");
        assertEquals("[Bäckerei Huber, Autohaus Maier]", Arrays.toString(overview(docu)));

        openEntry(docu, 0);
        assertEquals("Bäckerei Huber", ((EditText) docu.findViewById(R.id.editTextDocuDescription)).getText().toString());
        ((EditText) docu.findViewById(R.id.editTextDocuDescription)).setText("nicht gespeichert");
        // The system back from the detail pane returns to the overview without saving. The stored
        // name stays the one entered before.
        docu.onBackPressed();
        assertEquals(View.VISIBLE, docu.findViewById(R.id.relativeLayoutDocuOverview).getVisibility());
        assertEquals("Bäckerei Huber", overview(docu)[0]);

        // On the overview the same back button finishes the activity instead of switching panes.
        docu.findViewById(R.id.buttonBackDocu).performClick();
        assertTrue(docu.isFinishing());
    }

    @Test
    public void detailRowsSaveTheirCheckBoxesAndTheMemoEditSavesFlagsAndMemo() {
        Documentation docu = documentation(App.main(1));
        addCustomer(docu, "Familie Schmidt");
        openEntry(docu, 0);
        // The assertions below show the question at index q of a category displayed as array
        // element q+1. Question 1 shows category[2].
        String[] category = app.getResources().getStringArray(R.array.cou1cat0doku);
        ExpandableListView list = docu.findViewById(R.id.expandableListViewDocuCategories);
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        assertEquals(9, list.getExpandableListAdapter().getChildrenCount(0));

        View row = questionRow(docu, 1);
        assertEquals(category[2] + docu.getString(R.string.dokufrage), ((TextView) row.findViewById(R.id.textViewDetailEdit0)).getText().toString());
        assertEquals("Notiz hinzufügen", ((TextView) row.findViewById(R.id.textViewDetailEdit1)).getText().toString());
        // Ticking only the second checkbox stores the flags as 0 1 0 in columns 1 to 3 of this
        // row's entry. The three columns therefore follow the checkbox order.
        row.findViewById(R.id.checkBoxDetailEdit1).performClick();
        DatabaseOperations db = new DatabaseOperations(app, "1");
        String id = "beratungOV1c0q1";
        Cursor saved = db.getDOCUDETAILEntry(db, id);
        assertTrue(saved.moveToFirst());
        assertEquals("0 1 0", saved.getInt(1) + " " + saved.getInt(2) + " " + saved.getInt(3));

        // Tapping the memo opens the edit pane with the question text without its suffix and the
        // row's current flags. The memo field is empty, so the "Notiz hinzufügen" placeholder is
        // not copied into the editor.
        row.findViewById(R.id.textViewDetailEdit1).performClick();
        View edit = docu.findViewById(R.id.relativeLayoutDocuEdit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(category[2], ((TextView) edit.findViewById(R.id.textViewDetailEdit0)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.checkBoxDetailEdit1)).isChecked());
        assertEquals("", ((EditText) edit.findViewById(R.id.editTextDetailEdit)).getText().toString());
        ((CheckBox) edit.findViewById(R.id.checkBoxDetailEdit2)).setChecked(true);
        ((EditText) edit.findViewById(R.id.editTextDetailEdit)).setText("Rückruf am Montag");
        // Back from the edit pane saves the flags and the memo, and returns to the detail pane
        // rather than the overview.
        docu.findViewById(R.id.buttonBackDocu).performClick();
        assertEquals(View.VISIBLE, docu.findViewById(R.id.relativeLayoutDocuDetail).getVisibility());
        saved = db.getDOCUDETAILEntry(db, id);
        saved.moveToFirst();
        assertEquals("0 1 1 Rückruf am Montag", saved.getInt(1) + " " + saved.getInt(2) + " " + saved.getInt(3) + " " + saved.getString(4));
        // After the save the list is rebound, so the row is looked up again instead of reusing the
        // old view.
        App.idle();
        row = questionRow(docu, 1);
        assertEquals("Rückruf am Montag", ((TextView) row.findViewById(R.id.textViewDetailEdit1)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.checkBoxDetailEdit2)).isChecked());

        row.findViewById(R.id.textViewDetailEdit1).performClick();
        assertEquals("Rückruf am Montag", ((EditText) edit.findViewById(R.id.editTextDetailEdit)).getText().toString());
        ((EditText) edit.findViewById(R.id.editTextDetailEdit)).setText("");
        // Unlike the detail pane, the system back from the edit pane does save. An emptied memo is
        // stored as the placeholder text, not as an empty string.
        docu.onBackPressed();
        saved = db.getDOCUDETAILEntry(db, id);
        saved.moveToFirst();
        assertEquals("Notiz hinzufügen", saved.getString(4));

        docu.findViewById(R.id.imageButtonFont).performClick();
        // The font toggle is checked through the resource its image was created from.
        assertEquals(R.drawable.icon_fontlarge, App.drawable(docu, R.id.imageButtonFont));
    }

    @Test
    public void deleteAsksAndOnlyYesRemovesTheEntry() {
        Documentation docu = documentation(App.main(0));
        addCustomer(docu, "Gärtnerei Wolf");
        openEntry(docu, 0);
        // "Nein" only closes the dialog, so the detail pane stays open with the entry intact.
        App.click(docu, "Eintrag löschen");
        answer("Nein");
        assertEquals(View.VISIBLE, docu.findViewById(R.id.relativeLayoutDocuDetail).getVisibility());
        App.click(docu, "Eintrag löschen");
        answer("Ja");
        assertEquals(View.VISIBLE, docu.findViewById(R.id.relativeLayoutDocuOverview).getVisibility());
        assertEquals(0, overview(docu).length);
        // The course-less database holds the entry table. After "Ja" its row still exists with
        // column 2 set to 1, so deletion marks the entry and the overview no longer lists it.
        DatabaseOperations db = new DatabaseOperations(app, "");
        Cursor all = db.getDOCU(db);
        assertTrue(all.moveToFirst());
        assertEquals(1, all.getInt(2));
    }

    /** Runs the export as a user does and returns the chooser that it starts. */
    private static Intent export(Documentation docu) throws InterruptedException {
        App.click(docu, "Exportieren");
        answer("Ja");
        // The loading overlay must be visible right after the confirmation. The loop below waits
        // for it to go.
        assertEquals(View.VISIBLE, docu.findViewById(R.id.relativeLayoutLoading).getVisibility());
        Intent chooser = null;
        // Polls for at most 400 × 50 ms = 20 s, idling the main looper each pass so results posted
        // from the export run. Only the first started activity is kept, because
        // getNextStartedActivity removes it from the queue.
        for (int i = 0; i < 400 && docu.findViewById(R.id.relativeLayoutLoading).getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            App.idle();
            if (chooser == null) chooser = shadowOf(docu).getNextStartedActivity();
        }
        assertNotNull("no chooser started", chooser);
        assertEquals(View.GONE, docu.findViewById(R.id.relativeLayoutLoading).getVisibility());
        return chooser;
    }

    /**
     * Gives question 0 a ticked first flag and a memo based on the name. The position must be the
     * entry's index in the overview at that moment.
     */
    private static void customerWithAnswers(Documentation docu, String name, int position) {
        addCustomer(docu, name);
        openEntry(docu, position);
        View row = questionRow(docu, 0);
        row.findViewById(R.id.checkBoxDetailEdit0).performClick();
        row.findViewById(R.id.textViewDetailEdit1).performClick();
        ((EditText) docu.findViewById(R.id.editTextDetailEdit)).setText("Memo " + name);
        // Two back presses: the first leaves the edit pane and saves flags and memo, the second
        // leaves the detail pane and saves the description.
        docu.findViewById(R.id.buttonBackDocu).performClick();
        docu.findViewById(R.id.buttonBackDocu).performClick();
    }

    /** Clicks "Importieren" and waits for the import thread to finish and start the next screen. */
    private static Intent importAll(Import importer) throws InterruptedException {
        App.click(importer, "Importieren");
        Intent opened = null;
        // Waits at most 20 s for the screen that the import starts. The importer must also be
        // finishing by then.
        for (int i = 0; i < 400 && opened == null; i++) {
            Thread.sleep(50);
            opened = shadowOf(importer).getNextStartedActivity();
        }
        assertNotNull("nothing opened after the import", opened);
        assertTrue(importer.isFinishing());
        return opened;
    }

    @Test
    public void importInANewProcessOpensTheMainScreen() throws Exception {
        Documentation docu = documentation(App.main(1));
        addCustomer(docu, "Familie Schmidt");
        export(docu);
        // The export always writes this fixed file name into the app's external files directory.
        File file = new File(app.getExternalFilesDir(null), "WildSkillsExport.xml");
        // a new process on a new phone: empty databases, and no main screen has set its statics
        for (String db : app.databaseList()) app.deleteDatabase(db);
        // Clears MainActivity's static context to null, as in a process where no main screen has
        // run, so the import cannot rely on it.
        java.lang.reflect.Field context = MainActivity.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        Import importer = Robolectric.buildActivity(Import.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + file.getAbsolutePath()))).setup().get();
        Intent opened = importAll(importer);
        // With that static cleared, the import opens MainActivity. The next test keeps the static
        // set and expects Documentation instead.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MainActivity.class, opened).setup().get().findViewById(R.id.buttonDocumentation));
        DatabaseOperations db = new DatabaseOperations(app, "1");
        // Reads the course 1 database, which starts empty after the wipe, so its first active
        // entry can only come from the file. Column 1 holds the name.
        try (Cursor active = db.getDOCUACTIVE(db)) {
            assertTrue(active.moveToFirst());
            assertEquals("Familie Schmidt", active.getString(1));
        }
    }

    @Test
    public void exportWritesTheXmlAndImportRestoresItsCustomers() throws Exception {
        MainActivity main = App.main(0);
        Documentation docu = documentation(main);
        // A name with angle brackets and an ampersand checks that the export escapes XML markup
        // and the import restores the raw text.
        customerWithAnswers(docu, "Kunde <Eins> & Co", 0);
        customerWithAnswers(docu, "Kunde Zwei", 1);

        // Counts the process's open descriptors before the export. Growth of 20 or more afterwards
        // fails the test as streams left open.
        int openFiles = new File("/proc/self/fd").list().length;
        Intent chooser = export(docu);
        assertTrue("export leaves files open", new File("/proc/self/fd").list().length - openFiles < 20);
        // The chooser wraps an ACTION_SEND of type text/xml with a content URI stream and a read
        // grant. A receiving app can open it through ExportProvider only because of that grant.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/xml", send.getType());
        File file = new File(app.getExternalFilesDir(null), "WildSkillsExport.xml");
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String xml;
        // Reading through the content resolver goes via ExportProvider and must give exactly the
        // bytes of the file on disk.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), xml);
        // The parse throws on malformed XML, so this passes only if the escaping left a
        // well-formed document.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        String question = app.getResources().getStringArray(R.array.cou0cat0doku)[1];
        // The second customer added carries id 2, and its categories begin with category id 0.
        assertTrue(xml.contains("<customer><id>2</id><text>Kunde Zwei</text><categories><category><id>0</id>"));
        // Question 0 carries the text of array element 1. Its planned flag is 1 from the first
        // checkbox, the other two flags are 0, and the memo is the one typed.
        assertTrue(xml.contains("<question><id>0</id><text>" + question
                + "</text><planned>1</planned><asked>0</asked><answered>0</answered><memo>Memo Kunde Zwei</memo></question>"));

        // a new phone: empty databases, the file saved in a folder whose name has a space
        for (String db : app.databaseList()) app.deleteDatabase(db);
        // A folder name containing a space checks that the import still finds the file through a
        // file URI built for that path.
        File saved = new File(app.getExternalFilesDir(null), "Wild Skills/Export 1.xml");
        saved.getParentFile().mkdirs();
        Files.copy(file.toPath(), saved.toPath());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(saved), "text/xml");
        // The manifest must route a text/xml view of a file URI to Import.
        assertEquals(Import.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Import importer = Robolectric.buildActivity(Import.class, view).setup().get();
        // The preview shows each customer's unescaped name followed by a blank line, in file
        // order.
        assertEquals("Kunde <Eins> & Co\n\nKunde Zwei\n\n", shown(importer, R.id.textViewImportXML));
        Intent opened = importAll(importer);
        assertEquals(Documentation.class.getName(), opened.getComponent().getClassName());

        docu = Robolectric.buildActivity(Documentation.class, opened).setup().get();
        // Names come back in their original order, with the special characters restored.
        assertEquals("[Kunde <Eins> & Co, Kunde Zwei]", Arrays.toString(overview(docu)));
        openEntry(docu, 0);
        View row = questionRow(docu, 0);
        assertTrue(((CheckBox) row.findViewById(R.id.checkBoxDetailEdit0)).isChecked());
        assertFalse(((CheckBox) row.findViewById(R.id.checkBoxDetailEdit1)).isChecked());
        assertEquals("Memo Kunde <Eins> & Co", ((TextView) row.findViewById(R.id.textViewDetailEdit1)).getText().toString());
        // Question 1 was never answered, so it shows the placeholder memo after the import.
        assertEquals("Notiz hinzufügen", ((TextView) questionRow(docu, 1).findViewById(R.id.textViewDetailEdit1)).getText().toString());
    }

    @Test
    public void importRefusesAFileThatFailsTheCheckAndContentUris() throws Exception {
        App.main(0);
        File file = new File(app.getExternalFilesDir(null), "kurz.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A file whose course holds only an id fails the import's check. Import shows a toast
            // and finishes without a dialog.
            out.write("<wild_export><courses><course><id>0</id></course></courses></wild_export>".getBytes(StandardCharsets.UTF_8));
        }
        Import importer = Robolectric.buildActivity(Import.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + file.getAbsolutePath()))).setup().get();
        assertEquals(app.getString(R.string.importValidationError), ShadowToast.getTextOfLatestToast());
        assertTrue(importer.isFinishing());

        // A content URI from another app is refused with the download error, and the activity
        // finishes.
        importer = Robolectric.buildActivity(Import.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://mail/anhang/1"))).setup().get();
        assertEquals(app.getString(R.string.importDownloadError), ShadowToast.getTextOfLatestToast());
        assertTrue(importer.isFinishing());
    }
}
