/*
 * Exports the documentation records of every course as one XML string, writes it to the app's
 * external files directory and hands back a send intent that shares the file through
 * ExportProvider's content URI. createXml walks the courses, then the customers in each course's
 * database, then categories and questions from string resources. For each question it looks up the
 * planned, asked and answered counts and the memo. The OPEN and CLOSE constants index the paired
 * tag arrays, which are used both to build that XML and, by parseXml, to pull element contents
 * back out, while decode undoes the entity encoding on such text.
 */
package com.pelvolio.wildskills;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataManager {
    public static final int OPEN=0;
    public static final int CLOSE=1;
    private Context context;

    //XML tags of export file
    public static final String XML_HEADER="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * Each tag array holds the opening tag at index OPEN and the closing tag at index CLOSE.
     */
    public static final String[] WILD_EXPORT={"<wild_export>","</wild_export>"};
    public static final String[] APP_VERSION={"<app_version>","</app_version>"};
    public static final String[] COURSES={"<courses>","</courses>"};
    public static final String[] COURSE={"<course>","</course>"};
    public static final String[] ID={"<id>","</id>"};
    public static final String[] CUSTOMERS={"<customers>","</customers>"};
    public static final String[] CUSTOMER={"<customer>","</customer>"};
    public static final String[] TEXT={"<text>","</text>"};
    public static final String[] CATEGORIES={"<categories>","</categories>"};
    public static final String[] CATEGORY={"<category>","</category>"};
    public static final String[] QUESTIONS={"<questions>","</questions>"};
    public static final String[] QUESTION={"<question>","</question>"};
    public static final String[] PLANNED={"<planned>","</planned>"};
    public static final String[] ASKED={"<asked>","</asked>"};
    public static final String[] ANSWERED={"<answered>","</answered>"};
    public static final String[] MEMO={"<memo>","</memo>"};


    public DataManager(Context context){
        this.context = context;
    }


    public Intent storeData(String xml, String xmlFileName){
        Log.d("XML",xml);
        Log.d("SIZE", ""+xml.length());
        Log.d("PATH",MainActivity.getContext().getExternalFilesDir(null).toString());

        //write xml-file in external files Android/data/com.pelvolio.wildskills/files, it can be read from within the app AND from outside of the app
        try{
            // Writes over any earlier file of the same name, and the stream is closed in finally
            // even if writing fails.
            FileOutputStream fos = new FileOutputStream(new File(MainActivity.getContext().getExternalFilesDir(null), xmlFileName));
            try {
                fos.write(xml.getBytes());
            } finally {
                fos.close();
            }
            Log.d("FILE OUTPUT","");
            // The intent is returned, not started. On any exception the method logs it and returns
            // null, so callers must check for null.
            return sendMail(xmlFileName);

        }catch(Exception ex){
            ex.printStackTrace();
            Log.d("Error", "" + ex.getMessage());
        }
        return null;
    }




    public Intent storeData(String xmlFileName){
        return storeData(createXml(), xmlFileName);
    }



    public Intent sendMail(String xmlFileName){
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        // The read grant lets the chosen app open the file through ExportProvider.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.setType("text/xml");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "WILD Skills Dokumentation Export");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, MainActivity.getContext().getResources().getString(R.string.exportMail));

        File attachfile = new File(MainActivity.getContext().getExternalFilesDir(null), xmlFileName);
        // The URI carries only the file name under ExportProvider's authority; the File above
        // serves just to take that name.
        Uri uri = Uri.parse("content://" + ExportProvider.AUTHORITY + "/" + attachfile.getName());
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        Log.d("SEND MAIL", "");
        return emailIntent;
    }


    private String createXml(){

        String xml="";
        String[] details, docuDetails;
        Cursor cDocuItems;
        String[] courses = MainActivity.getCourses();

        xml=XML_HEADER+WILD_EXPORT[OPEN];

        xml+=APP_VERSION[OPEN]+"1.0.0"+APP_VERSION[CLOSE];
        xml+=COURSES[OPEN];

        for (int c=0;c<courses.length;c++) {

            xml += COURSE[OPEN]+ID[OPEN]+c+ID[CLOSE]; //default course (first course) has ID 0


            xml += CUSTOMERS[OPEN];
            // The cursor comes back already on its first row, so an empty result skips the loop
            // and leaves an empty customers element.
            cDocuItems = getDocuItems(c);
            Log.d("EXPORT","XXXXXXXXXXXXXXXXXXXXXXXXX count "+cDocuItems.getCount());

            while (!cDocuItems.isAfterLast()) {

                xml += CUSTOMER[OPEN];

                // Column 0 is the customer id and column 1 its text; the id also keys the question
                // detail lookups below.
                int customerId = cDocuItems.getInt(0);
                xml += ID[OPEN] + customerId + ID[CLOSE];
                xml += TEXT[OPEN] + TextUtils.htmlEncode(cDocuItems.getString(1)) + TEXT[CLOSE];

                xml += CATEGORIES[OPEN];
                // Reads arrays named cou, course index, cat, category index, doku until the first
                // missing one. Element 0 is the category title and the remaining elements are its
                // questions.
                for (int i2 = 0; ; i2++) {

                    int resourceId = MainActivity.getContext().getResources().getIdentifier("cou" + c + "cat" + i2 + "doku", "array", MainActivity.getContext().getPackageName());
                    if (resourceId == 0) break;

                    details = MainActivity.getContext().getResources().getStringArray(resourceId);

                    xml += CATEGORY[OPEN];

                    xml += ID[OPEN] + i2 + ID[CLOSE];
                    xml += TEXT[OPEN] + TextUtils.htmlEncode(details[0]) + TEXT[CLOSE];

                    xml += QUESTIONS[OPEN];
                    //Create all question data
                    for (int i3 = 1; i3 < details.length; i3++) {
                        //DETAILID=customer cust, category cat, question q
                        String detailId = MainActivity.getCourseName(c) + "OV" + customerId + "c" + i2 + "q" + (i3-1);
                        Log.d("DETAILID", customerId + " " + i2 + " " + details[0] + "  " + details[i3] + " " + detailId);

                        // Example: customer 7, category 2, i3 = 3 gives the course name followed
                        // by OV7c2q2.
                        docuDetails = getDocuDetailItems(c, detailId);
                        Log.d("DETAIL",docuDetails[0]+" "+docuDetails[1]+" "+docuDetails[2]+" "+docuDetails[3]);

                        xml += QUESTION[OPEN];

                        xml += ID[OPEN] + (i3 - 1) + ID[CLOSE];
                        xml += TEXT[OPEN] + TextUtils.htmlEncode(details[i3]) + TEXT[CLOSE];

                        // Counts are written as plain integers and only free text is
                        // entity-encoded, which keeps a raw '<' out of text so parseXml's tag
                        // counting sees only real tags.
                        xml += PLANNED[OPEN] + docuDetails[0] + PLANNED[CLOSE];
                        xml += ASKED[OPEN] + docuDetails[1] + ASKED[CLOSE];
                        xml += ANSWERED[OPEN] + docuDetails[2] + ANSWERED[CLOSE];
                        xml += MEMO[OPEN] + TextUtils.htmlEncode(docuDetails[3]) + MEMO[CLOSE];

                        xml += QUESTION[CLOSE];
                    }

                    xml += QUESTIONS[CLOSE];

                    xml += CATEGORY[CLOSE];
                }

                xml += CATEGORIES[CLOSE];

                xml+= CUSTOMER[CLOSE];

                cDocuItems.moveToNext();
            }
            cDocuItems.close();
            xml+=CUSTOMERS[CLOSE];
            xml+=COURSE[CLOSE];
        }
        xml+=COURSES[CLOSE];
        xml+=WILD_EXPORT[CLOSE];

        return xml;
    }

    public Cursor getDocuItems(int course){
        // Each course has its own database: course 0 opens the one with an empty suffix, and the
        // others open the one suffixed with their number.
        DatabaseOperations dop = new DatabaseOperations(context, (course>0)?""+course:"");
        Cursor cursor = dop.getDOCUACTIVE(dop);
        // Left on the first row for createXml's isAfterLast loop; the caller closes the cursor.
        cursor.moveToFirst();
        return cursor;

    }

    private String[] getDocuDetailItems(int course, String detailId){
        Cursor cursor;
        String[] details = new String[4];

        DatabaseOperations dop = new DatabaseOperations(context, (course>0)?""+course:"");
        cursor = dop.getDOCUDETAILEntry(dop,detailId);
        cursor.moveToFirst();
        // With no stored row the question exports as three zeros and the default memo text, so the
        // array always has four filled entries.
        if (cursor.isAfterLast()) {
            details[0] = "0";
            details[1] = "0";
            details[2] = "0";
            details[3] = "Notiz hinzufügen";
        }
        else {
            details[0] = "" + cursor.getInt(1);
            details[1] = "" + cursor.getInt(2);
            details[2] = "" + cursor.getInt(3);
            details[3] = cursor.getString(4);
        }
        cursor.close();
        dop.close();

        return details;
    }


    /**
     * Reverses the TextUtils.htmlEncode that createXml applies to every text.
     */
    public static String decode(String text){
        // &amp; is replaced last so an encoded ampersand is not decoded twice: "&amp;lt;" becomes
        // "&lt;", not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * Returns the raw, still-encoded contents of each key element whose open tag sits at nesting
     * depth up to depth, in document order, or an empty list. Example: with key ID and depth 3,
     * each course's id matches because courses and course raise the depth to 3. Customer ids sit
     * inside customers and customer and are skipped.
     */
    public List<String> parseXml(String xml, String[] key, int depth) {
        List<String> result = new ArrayList<>();
        int start=0;
        boolean find = true;
        int xmlDepth=0;

        // The bound leaves room for the close tag, one character longer than the open tag, to be
        // read at the last index.
        for (int i=0;i<xml.length()-key[OPEN].length();i++){

            // find is true while looking for an open tag and false while looking for its close
            // tag. The open check runs before this position's depth update, so the tag is tested
            // at its parent's depth.
            if (find && xmlDepth<=depth && xml.substring(i, i + key[OPEN].length()).equals(key[OPEN])) {
                start = i + key[OPEN].length();
                find = false;
            }
            // Depth follows every two-character window, so any '<' in the text would be counted as
            // a tag.
            xmlDepth = checkDepth(xml.substring(i, i + 2),xmlDepth);
            // Tested after '</' has lowered the depth, which brings it back to its open tag's
            // level.
            if (!find && xmlDepth<=depth && xml.substring(i, i + key[CLOSE].length()).equals(key[CLOSE])) {
                result.add(xml.substring(start, i));
                find = true;
            }
        }
        return result;
    }

    private int checkDepth(String key, int depth){
        // Counts '<' followed by anything but '/' or '?' as an opening tag; '<?' is the header and
        // leaves depth unchanged.
        if (key.substring(0,1).equals("<")) { //open or close tag
            if (key.equals("</")) return --depth; //close tag
            else if (key.equals("<?")) return depth; //header tag
            else return ++depth; //open tag
        }
        else return depth;
    }


}
