/*
 * Holds the string keys under which the application's configuration properties are named, as
 * constants on one interface. The keys are dot-separated paths, so related settings share a
 * leading segment such as "export.image.png." or "weighting.spectrum.gnl.". Some groups also get a
 * `*_PREFIX` constant that equals that shared start. Code can then build a key, or pick out a
 * whole group, by joining a prefix with a suffix. The interface has only constants and no methods
 * or state.
 */
package org.brametro.janis;

/**
 * Defines several applications configurations properties.
 * All properties used in the application can be defined here.
 */
public interface SettingsKeys
{
/**
 * Fields of an interface are public, static and final even when not declared so. Each of these is
 * a compile-time String constant, which Java copies into every class that uses it. After changing
 * a value, recompile the classes that use it as well as this one. The string value, not the
 * constant name, is the key: changing it gives a different key from any written under the old
 * string.
 */
public static final String INTERNET_BROWSER = "internet.browser";

public static final String LOOKANDFEEL = "lookandfeel";
/**
 * Unlike the "export.*" prefixes, this value has no trailing dot. For example, "print" + "width"
 * gives "printwidth", so a caller that wants a dotted key has to add the separator itself.
 */
public static final String PRINT_PREFIX = "print";

// Configuration proxy
public static final String PROXY_HTTP = "proxy.http";
/**
 * The value of PROXY_HTTP is itself a key and also the start of the four keys below. Each of them
 * is "proxy.http" plus a dot and one more segment.
 */
public static final String PROXY_HTTP_HOST = "proxy.http.host";
public static final String PROXY_HTTP_PORT = "proxy.http.port";
public static final String PROXY_HTTP_USER = "proxy.http.user";
/**
 * The stored key ends in "pw", not "password", so search for "proxy.http.pw" when looking for this
 * setting by its value.
 */
public static final String PROXY_HTTP_PASSWORD = "proxy.http.pw";

// Domaine d'évaluations courant
public static final String EVARET_DOMAIN ="evaret.domain";
//L'url vers le service Evabase pour récupérer les évaluations
public static final String EVARET_URL = "evaret.url";


// Derniers filtres utilisés dans l'ouverture des évaluations
public static final String EVARET_LAST_Z = "evaret.last.z";
public static final String EVARET_LAST_A = "evaret.last.a";
public static final String EVARET_LAST_MF = "evaret.last.mf";
public static final String EVARET_LAST_MT = "evaret.last.mt";

/**
 * These two keys share the "evaret.last." start with the four keys above, so a lookup by that
 * start matches six keys.
 */
public static final String EVARET_LAST_LIBRARY = "evaret.last.library";
public static final String EVARET_LAST_CATEGORY = "evaret.last.category";
// rapport de bug
public static final String BUG_REPORT_URL ="bug_report.url";
/**
 * The user keys sit under "bug_report.user.", while the URL key is "bug_report.url", one level
 * higher.
 */
public static final String BUG_REPORT_USER_NAME ="bug_report.user.name";
public static final String BUG_REPORT_USER_EMAIL ="bug_report.user.email";
public static final String BUG_REPORT_USER_NOPROMPT ="bug_report.user.noprompt";

public static final String LIVE_UPDATE_AUTO = "live_update.auto";
public static final String LIVE_UPDATE_URL = "live_update.url";


public static final String VARIABLE_EDITOR_LIMIT ="variable_editor.limit";
public static final String VARIABLE_EDITOR_MAX_DISCRETE_DISPLAYED ="variable_editor.max_discrete_displayed";

/**
 * The word VECTOR appears only in the constant names here. The values are just "basespool.url" and
 * "basespool.load".
 */
public static final String BASESPOOL_URL_VECTOR ="basespool.url";
public static final String BASESPOOL_LOAD_FLAG_VECTOR ="basespool.load";

// Chart settings
public static final String CHART_CURSOR_Z = "chart.cursor.z";
public static final String CHART_CURSOR_N = "chart.cursor.n";
public static final String CHART_ZOOM = "chart.zoom";
public static final String CHART_COLOR_BACKGROUND = "chart.color.background";
public static final String CHART_COLOR_CURSOR = "chart.color.cursor";

//Search
public static final String SEARCH_HISTORY_SIZE ="search.history_size";
public static final String SEARCH_ASK_USER ="search.ask_user";
public static final String SEARCH_OPEN_THRESHOLD ="search.open_threshold";

// database
public static final String DATABASETREE_RESTORE_SELECTION ="databasetree.restore_selection";
/**
 * The constant names end in ID, but the values do not; for example, the connection key is
 * "databasetree.last.connection".
 */
public static final String DATABASETREE_LAST_SELECTED_CONNECTIONID ="databasetree.last.connection";
public static final String DATABASETREE_LAST_SELECTED_DATATYPEID ="databasetree.last.datatype";
public static final String DATABASETREE_LAST_SELECTED_DATASETID ="databasetree.last.dataset";
public static final String DATABASETREE_LAST_SELECTED_CATEGORYID ="databasetree.last.category";


// import
public static final String IMPORT_FILES_IN ="import.files_in";
public static final String IMPORT_BASE_PATH ="import.base_path";
public static final String IMPORT_FORMAT ="import.format";
public static final String IMPORT_EVALUATION_NAME ="import.evaluation_name";
public static final String IMPORT_EVALUATION_LONGNAME ="import.evaluation_longname";
public static final String IMPORT_LAST_SOURCES_REP ="import.last_sources_rep";
public static final String IMPORT_LAST_EVALUATIONS_COMBO ="import.last_evaluations";
/**
 * This prefix ends without a dot, like PRINT_PREFIX. Appending "x" gives "import.last_targetx",
 * not "import.last_target.x".
 */
public static final String IMPORT_LAST_TARGET_PREFIX ="import.last_target";

// Export
public static final String EXPORT_IMAGE_PREFIX ="export.image.";
/**
 * Export image keys nest three levels. EXPORT_IMAGE_PREFIX "export.image." starts every format
 * prefix, and each format prefix starts that format's own keys.
 */
public static final String EXPORT_IMAGE_EMF_PREFIX ="export.image.emf.";
public static final String EXPORT_IMAGE_EMF_WIDTH ="export.image.emf.width";
public static final String EXPORT_IMAGE_EMF_HEIGHT ="export.image.emf.height";
public static final String EXPORT_IMAGE_EMF_SIZE_MODE ="export.image.emf.size_mode";
public static final String EXPORT_IMAGE_EMF_COMPRESSED ="export.image.emf.compressed";
public static final String EXPORT_IMAGE_EMF_TRANSPARENT ="export.image.emf.transparent";
public static final String EXPORT_IMAGE_EMF_KEEP_ASPECT_RATIO ="export.image.emf.keep_aspect_ratio";

/**
 * Worked example: EXPORT_IMAGE_PNG_PREFIX + "width" is "export.image.png.width", which equals
 * EXPORT_IMAGE_PNG_WIDTH. The same holds for the other PNG keys with their suffixes.
 */
public static final String EXPORT_IMAGE_PNG_PREFIX ="export.image.png.";
public static final String EXPORT_IMAGE_PNG_WIDTH ="export.image.png.width";
public static final String EXPORT_IMAGE_PNG_HEIGHT ="export.image.png.height";
public static final String EXPORT_IMAGE_PNG_SIZE_MODE ="export.image.png.size_mode";
public static final String EXPORT_IMAGE_PNG_COMPRESSION_LEVEL ="export.image.png.compression_level";
public static final String EXPORT_IMAGE_PNG_KEEP_ASPECT_RATIO ="export.image.png.keep_aspect_ratio";

/**
 * The PS and PDF groups store paper size and orientation instead of the width, height and size
 * mode kept by EMF, PNG and the "all" group.
 */
public static final String EXPORT_IMAGE_PS_PREFIX ="export.image.ps.";
public static final String EXPORT_IMAGE_PS_PAPER_SIZE ="export.image.ps.paper_size";
public static final String EXPORT_IMAGE_PS_ORIENTATION ="export.image.ps.orientation";
public static final String EXPORT_IMAGE_PS_ENCAPSULATED ="export.image.ps.encapsulated";
public static final String EXPORT_IMAGE_PS_FONT_EMBEDDED ="export.image.ps.font_embedded";
public static final String EXPORT_IMAGE_PS_KEEP_ASPECT_RATIO ="export.image.ps.keep_aspect_ratio";

public static final String EXPORT_IMAGE_PDF_PREFIX ="export.image.pdf.";
public static final String EXPORT_IMAGE_PDF_PAPER_SIZE ="export.image.pdf.paper_size";
public static final String EXPORT_IMAGE_PDF_ORIENTATION ="export.image.pdf.orientation";
public static final String EXPORT_IMAGE_PDF_KEEP_ASPECT_RATIO ="export.image.pdf.keep_aspect_ratio";
public static final String EXPORT_IMAGE_PDF_DRAW_SHAPES ="export.image.pdf.draw_shapes";

/**
 * The "all" group repeats the width, height, size mode and aspect-ratio suffixes of the EMF and
 * PNG groups under "export.image.all.".
 */
public static final String EXPORT_IMAGE_ALL_PREFIX ="export.image.all.";
public static final String EXPORT_IMAGE_ALL_WIDTH ="export.image.all.width";
public static final String EXPORT_IMAGE_ALL_HEIGHT ="export.image.all.height";
public static final String EXPORT_IMAGE_ALL_SIZE_MODE ="export.image.all.size_mode";
public static final String EXPORT_IMAGE_ALL_KEEP_ASPECT_RATIO ="export.image.all.keep_aspect_ratio";

/**
 * The value "export.table." is the start of both the CSV and the XML prefixes below. A lookup by
 * this prefix therefore covers both table formats.
 */
public static final String EXPORT_TABLE_PREFIX ="export.table.";

public static final String EXPORT_CSV_PREFIX ="export.table.csv.";
public static final String EXPORT_CSV_SEPARATOR ="export.table.csv.separator";
public static final String EXPORT_CSV_HEADERS ="export.table.csv.headers";
public static final String EXPORT_CSV_KEEP_UNITS ="export.table.csv.keep_units";

public static final String EXPORT_XML_SS_PREFIX ="export.table.xml.";
public static final String EXPORT_XML_SS_HEADERS ="export.table.xml.headers";
/**
 * This key is the XML headers key with ".merge_cells" appended. A lookup by the prefix
 * "export.table.xml.headers" therefore matches both keys.
 */
public static final String EXPORT_XML_SS_MERGE_CELLS ="export.table.xml.headers.merge_cells";
public static final String EXPORT_XML_SS_KEEP_UNITS ="export.table.xml.keep_units";

public static final String EXPORT_TEXT_PREFIX ="export.text.";
/**
 * The TXT prefix nests under "export.text.", so its format key also starts with
 * EXPORT_TEXT_PREFIX.
 */
public static final String EXPORT_TXT_PREFIX ="export.text.txt.";
public static final String EXPORT_TXT_FORMAT ="export.text.txt.format";

/**
 * The RTF and HTML prefixes start directly under "export.", outside both "export.text." and
 * "export.table.".
 */
public static final String EXPORT_RTF_PREFIX ="export.rtf.";

public static final String EXPORT_HTML_PREFIX ="export.html.";


public static final String OPEN_LAST_REP = "open.last_rep";
public static final String OWNDATA_LAST_REP = "owndata.last_rep";
public static final String BROWSER_LAST_BASES = "browser.last_bases";
public static final String BROWSER_STARTUP_BASE_FILECHOOSER = "browser.startup_base.filechooser";
public static final String BROWSER_RECENTS_VECTOR = "browser.recents";
public static final String BROWSER_DIVIDER_LOCATION = "browser.divider_location";

public static final String BROWSER_CHART_HEADER = "browser.chart_header";
public static final String BROWSER_CHART_GRID = "browser.chart_grid";
public static final String BROWSER_CHART_MAGIC_LINES = "browser.chart_magic_lines";
public static final String BROWSER_CHART_DRIP_LINES = "browser.chart_drip_lines";

public static final String BROWSER_DEFAULT_BASE_LOAD = "browser.default_base.load";
public static final String BROWSER_DEFAULT_BASE_PATH = "browser.default_base.path";
/**
 * This key starts with a capitalised segment and keeps the capitals of its constant name, unlike
 * the all-lowercase keys around it.
 */
public static final String URLEditor_LAST_DIR = "URLEditor.last_dir";

// plot
public static final String PLOTTER_PREFIX = "plotter.";
/**
 * Both keys begin with PLOTTER_PREFIX, so they fall within "plotter." as well. The mapviewer and
 * decaypathviewer groups follow the same pattern with their own prefixes.
 */
public static final String PLOTTER_AVAILABLE_SETTINGS_VECTOR = "plotter.settings.availables";
public static final String PLOTTER_SETTINGS_LAST_SELECTED = "plotter.settings.last_selected";

public static final String MAPVIEWER_PREFIX = "mapviewer.";
public static final String MAPVIEWER_AVAILABLE_SETTINGS_VECTOR = "mapviewer.settings.availables";
public static final String MAPVIEWER_SETTINGS_LAST_SELECTED = "mapviewer.settings.last_selected";

/**
 * TABLER_PREFIX is defined without any matching "settings.availables" or "settings.last_selected"
 * keys, unlike the viewer prefixes around it.
 */
public static final String TABLER_PREFIX = "tabler.";

public static final String DECAYPATHVIEWER_PREFIX = "decaypathviewer.";
public static final String DECAYPATHVIEWER_AVAILABLE_SETTINGS_VECTOR = "decaypathviewer.settings.availables";
public static final String DECAYPATHVIEWER_SETTINGS_LAST_SELECTED = "decaypathviewer.settings.last_selected";

// Weighting
public static final String WEIGHTING_SPECTRUM_CST_VALUE = "weighting.spectrum.cst.value";

public static final String WEIGHTING_SPECTRUM_XY_LAST_FILE_NAME = "weighting.spectrum.xy.last_file_name";
/**
 * The constant name ends in PATH_FILE, but the stored key ends in "last_path". The group-file key
 * below follows the same pattern.
 */
public static final String WEIGHTING_SPECTRUM_XY_LAST_PATH_FILE = "weighting.spectrum.xy.last_path";
public static final String WEIGHTING_SPECTRUM_XY_LAST_INTERPOLATOR = "weighting.spectrum.xy.last_interpolator";

/**
 * The "pwr" group holds four keys: two maximum energies and two theta values.
 */
public static final String WEIGHTING_SPECTRUM_PWR_E_MAX_TH = "weighting.spectrum.pwr.e_max_th";
public static final String WEIGHTING_SPECTRUM_PWR_E_MAX_EPI = "weighting.spectrum.pwr.e_max_epi";
public static final String WEIGHTING_SPECTRUM_PWR_THETA_TH = "weighting.spectrum.pwr.theta_th";
public static final String WEIGHTING_SPECTRUM_PWR_THETA_FIS = "weighting.spectrum.pwr.theta_fis";

/**
 * The "gnl" group holds seven keys, adding fission and "fus" entries to the "pwr" set. Its "e_fus"
 * key has no "max" segment, unlike the other three energy keys.
 */
public static final String WEIGHTING_SPECTRUM_GNL_E_MAX_TH = "weighting.spectrum.gnl.e_max_th";
public static final String WEIGHTING_SPECTRUM_GNL_E_MAX_EPI = "weighting.spectrum.gnl.e_max_epi";
public static final String WEIGHTING_SPECTRUM_GNL_E_MAX_FIS = "weighting.spectrum.gnl.e_max_fis";
public static final String WEIGHTING_SPECTRUM_GNL_E_FUS = "weighting.spectrum.gnl.e_fus";
public static final String WEIGHTING_SPECTRUM_GNL_THETA_TH = "weighting.spectrum.gnl.theta_th";
public static final String WEIGHTING_SPECTRUM_GNL_THETA_FIS = "weighting.spectrum.gnl.theta_fis";
public static final String WEIGHTING_SPECTRUM_GNL_THETA_FUS = "weighting.spectrum.gnl.theta_fus";

public static final String WEIGHTING_SPECTRUM_FISSION_THETA = "weighting.spectrum.fission.theta";

public static final String WEIGHTING_SPECTRUM_MAXWELL_THETA = "weighting.spectrum.maxwell.theta";


/**
 * Each weighting-group scheme gets its own segment after "weighting.group.": "uniform_in_log",
 * "average" and "file". The lower and upper energy suffixes repeat across the first two.
 */
public static final String WEIGHTING_GROUP_UNIFORM_IN_LOG_LOWER_ENERGY = "weighting.group.uniform_in_log.lower_energy";
public static final String WEIGHTING_GROUP_UNIFORM_IN_LOG_UPPER_ENERGY = "weighting.group.uniform_in_log.upper_energy";
public static final String WEIGHTING_GROUP_UNIFORM_IN_LOG_SUBDIVISION = "weighting.group.uniform_in_log.subdivision";

public static final String WEIGHTING_GROUP_AVERAGE_LOWER_ENERGY = "weighting.group.average.lower_energy";
public static final String WEIGHTING_GROUP_AVERAGE_UPPER_ENERGY = "weighting.group.average.upper_energy";

public static final String WEIGHTING_GROUP_FILE_LAST_FILE_NAME = "weighting.group.file.last_file_name";
public static final String WEIGHTING_GROUP_FILE_LAST_PATH_FILE = "weighting.group.file.last_path";

public static final String WEIGHTING_PRECISION = "weighting.precision";

public static final String WEIGHTING_DLG_LAST_GROUP = "weighting.dialog.last_group";
public static final String WEIGHTING_DLG_LAST_SPECTRUM = "weighting.dialog.last_spectrum";


public static final String HELP_BROWSER_LOCATION = "help.browser_location"; // Emplacement de l'affichage de la doc

public static final String ANTI_ALIASING_VIEWERS_TEXT = "antialiasing.viewers.text";
public static final String ANTI_ALIASING_VIEWERS_CURVES = "antialiasing.viewers.curves";

public static final String RENDERER_SELECT_ADDED_TAB = "renderer.select_added_tab"; // quel chart afficher quand on ouvre un chart

public static final String SELECTION_TREE_HORIZONTAL_LINES = "selection_tree.horizontal_lines"; // affiche des ligne horizontale entre les éléments

/**
 * This prefix ends with a dot, so a segment can be appended directly, for example "windows." +
 * "main" gives "windows.main".
 */
public static final String WINDOWS_PREFIX = "windows.";
}
