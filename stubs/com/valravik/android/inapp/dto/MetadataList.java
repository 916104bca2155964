// Stand-in for the analytics SDK's in-app MetadataList (missing from the tree copy): the headers handed to the dialog.
package com.valravik.android.inapp.dto;

import java.util.ArrayList;

public class MetadataList extends ArrayList<Metadata> {

    private static final long serialVersionUID = 1L;
}
