// Stand-in for the outside EPUB reader module's second book screen; the stand-in reads books the same way.
package com.crazylonely.reader;

public class LisbonLabsDisplayActivity extends DisneyEpubDisplayActivity {
}
