/*
 * Streams the upgrade JSON with Jackson into a BisonUpgradeResponse. Top-level scalar keys go to
 * its string fields, and the versions array is walked object by object into BisonVersionModel
 * entries. Key names are the constants below, and keys matched by neither switch are left unset.
 * The parser is closed when parsing ends, whether it returns or throws.
 */
package com.nornevik.android.library.bison.response;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.bison.model.BisonVersionModel;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class BisonUpgradeResponseParser extends AbstractParser<BisonUpgradeResponse> {

    /**
     * Top-level keys. JCP_UP_PROJ_NAME below has the same text but is matched only inside a
     * version object, so the two switches never clash.
     */
    public static final String JCP_UP_NAME = "name";
    public static final String JCP_UP_URL = "url";
    public static final String JCP_UP_SLUG = "slug";
    public static final String JCP_UP_DESC = "desc";
    public static final String JCP_UP_UPDATED_AT = "updated_at";
    public static final String JCP_UP_UPDATE_APP_STORE_URL = "app_store_url";

    public static final String JCP_UP_VERSIONS = "versions";
    public static final String JCP_UP_PRE = "pre";
    public static final String JCP_UP_BUILD = "build";
    public static final String JCP_UP_RECOMMEND_UPDATE = "recommend_update";
    public static final String JCP_UP_FORCE_UPDATE = "force_update";
    public static final String JCP_UP_RELEASE_AT = "released_at";
    /**
     * The JSON key is plural while the target field is changelog.
     */
    public static final String JCP_UP_CHANGELOG = "changelogs";
    public static final String JCP_UP_AUTO_UPDATE = "auto_update";
    public static final String JCP_UP_FILE_URL = "file_url";
    public static final String JCP_UP_ADD_FILE_URL = "addition_file_url";
    public static final String JCP_UP_FILE_LENGTH = "file_length";
    public static final String JCP_UP_PROJ_NAME = "name";

    /**
     * Both constructors only hand their source to AbstractParser; the network-response one is what
     * BisonUpgradeRequest uses.
     */
    public BisonUpgradeResponseParser(NetworkResponse response) {
        super(response);
    }

    public BisonUpgradeResponseParser(JsonParser parser) {
        super(parser);
    }

    @Override
    protected BisonUpgradeResponse parseInner(JsonParser jp) throws IOException, JSONException {
        BisonUpgradeResponse bisonUpgradeModel = new BisonUpgradeResponse();
        try {
            // Moves onto the root object's opening brace, so each loop turn below starts on a
            // field name.
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();
                // A token with no current name ends the loop instead of being treated as a key.
                if (null == fieldName) break;
                // Steps from the field name to its value, which getText then reads. For an
                // unhandled key with a scalar value, nothing is stored.
                jp.nextToken();

                switch (fieldName) {
                    case JCP_UP_NAME:
                        bisonUpgradeModel.name = jp.getText();
                        break;
                    case JCP_UP_URL:
                        bisonUpgradeModel.url = jp.getText();
                        break;
                    case JCP_UP_SLUG:
                        bisonUpgradeModel.slug = jp.getText();
                        break;
                    case JCP_UP_DESC:
                        bisonUpgradeModel.desc = jp.getText();
                        break;
                    case JCP_UP_UPDATED_AT:
                        bisonUpgradeModel.updated_at = jp.getText();
                        break;
                    case JCP_UP_UPDATE_APP_STORE_URL:
                        bisonUpgradeModel.app_store_url = jp.getText();
                        break;
                    case JCP_UP_VERSIONS:
                        ArrayList<BisonVersionModel> versionModels = new ArrayList<>();
                        // Each turn first lands on an element's opening brace. The inner loop then
                        // reads that element's fields up to its closing brace.
                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                            BisonVersionModel bisonVersionModel = new BisonVersionModel();
                            while (jp.nextToken() != JsonToken.END_OBJECT) {
                                fieldName = jp.getCurrentName();
                                if (null == fieldName) break;
                                jp.nextToken();

                                switch (fieldName) {
                                    case JCP_UP_PRE:
                                        // parseBoolean gives true only for the text true, ignoring
                                        // case. Any other text leaves false, and a missing key
                                        // also leaves false.
                                        bisonVersionModel.pre = Boolean.parseBoolean(jp.getText());
                                        break;
                                    case JCP_UP_BUILD:
                                        // A number token's text, such as 42, parses to 42.
                                        // Non-numeric text throws NumberFormatException out of
                                        // parseInner, after the parser is closed.
                                        bisonVersionModel.build = Long.parseLong(jp.getText());
                                        break;
                                    case JCP_UP_RECOMMEND_UPDATE:
                                        bisonVersionModel.recommend_update = Boolean.parseBoolean(jp.getText());
                                        break;
                                    case JCP_UP_FORCE_UPDATE:
                                        bisonVersionModel.force_update = Boolean.parseBoolean(jp.getText());
                                        break;
                                    case JCP_UP_RELEASE_AT:
                                        bisonVersionModel.released_at = jp.getText();
                                        break;
                                    case JCP_UP_CHANGELOG:
                                        bisonVersionModel.changelog = jp.getText();
                                        break;
                                    case JCP_UP_AUTO_UPDATE:
                                        bisonVersionModel.auto_update = Boolean.parseBoolean(jp.getText());
                                        break;
                                    case JCP_UP_FILE_URL:
                                        bisonVersionModel.file_url = jp.getText();
                                        break;
                                    case JCP_UP_PROJ_NAME:
                                        bisonVersionModel.name = jp.getText();
                                        break;
                                    case JCP_UP_ADD_FILE_URL:
                                        bisonVersionModel.addition_file_url = jp.getText();
                                        break;
                                    case JCP_UP_FILE_LENGTH:
                                        bisonVersionModel.file_length = Long.parseLong(jp.getText());
                                        break;
                                }
                            }
                            // Each element is added even if some of its keys were absent, and
                            // those fields keep their defaults.
                            versionModels.add(bisonVersionModel);
                        }
                        // When the response has no versions key this stays null, a case
                        // getHigestVersion checks for.
                        bisonUpgradeModel.versions = versionModels;
                        break;
                }
            }

        } finally {
            jp.close();
        }
        // Unmatched or absent top-level keys leave their fields null.
        return bisonUpgradeModel;
    }
}
