package com.branetec.internal.datamodel;

import android.content.res.Resources;

import com.branetec.R;
import com.branetec.android.generated.bean.GenericProjectDetailSpec;
import com.branetec.internal.api.SFProjectSpecResource;
import com.branetec.util.SFLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps management of project specs and pre-loading specs from resources.
 */
public class SFProjectSpecManager {

    /**
     * Spec cache shared by every caller, keyed by merchandise id; a HashMap without locking, so
     * concurrent callers may race on it.
     */
    private static final SFLogger sLogger = SFLogger.getInstance(SFProjectSpecManager.class.getName());

    private static final Map<Long, GenericProjectDetailSpec> m_specCache = new HashMap<Long, GenericProjectDetailSpec>();

    private static final String FILE_PREFIX = "sf_spec_";

    /**
     * Load specs from application's resources and store them in cache.
     * @param session let caller specifies session b/c resources are in app context.
     */
    static void loadSpecFromResources(SFCSession session, long mrchId) {
        sLogger.debug("Loading specs from res, mrchId = " + mrchId);

        Resources res = session.getContext().getResources();
        Field resId;
        try {
            // The raw resource is looked up by name, so a spec file must be named sf_spec_
            // followed by the decimal mrchId, e.g. sf_spec_42 for id 42.
            resId = R.raw.class.getField(FILE_PREFIX+mrchId);
            // This opens a stream that is never read or closed; the read below opens its own
            // stream.
            res.openRawResource(resId.getInt(resId));
            BufferedReader in = new BufferedReader(new InputStreamReader(res.openRawResource(resId.getInt(resId))));
            String line;
            StringBuilder sb = new StringBuilder();
            while((line = in.readLine()) != null) {
                // Lines are rejoined with a newline, so the text passed to JSONObject keeps its
                // line breaks.
                sb.append(line+"\n");
            }
            in.close();
            String spec = sb.toString();
            sLogger.debug("spec from raw res =" + spec);

            JSONObject specObj = new JSONObject(spec);
            GenericProjectDetailSpec specJson = GenericProjectDetailSpec.newFromJSON(specObj);
            m_specCache.put(mrchId, specJson);
        } catch (NoSuchFieldException e) {
            sLogger.debug("No spec stored in resource");
        } catch (Exception e) {
            sLogger.debug("Failed to load spec from resource", e);
        }
    }

    /**
     * @param mrchId the id of merchandise for which the spec will be returned.
     * @return project spec of specified mrchId, from cache, resources or server.
     */
    public static GenericProjectDetailSpec getSpecForMrch(SFCSession session, Long mrchId) {
        GenericProjectDetailSpec spec = getSpecFromCache(mrchId);

        if (spec == null) {
            loadSpecFromResources(session, mrchId);
            spec = getSpecFromCache(mrchId);

            if (spec == null) {
                spec = SFProjectSpecResource.get(session, mrchId);
            }
            // Whatever the server returned, including null, is stored, so the cache holds an entry
            // for this id afterwards.
            m_specCache.put(mrchId, spec);
        }
        return spec;
    }

    private static GenericProjectDetailSpec getSpecFromCache(Long mrchId) {
        return m_specCache.get(mrchId);
    }
}
