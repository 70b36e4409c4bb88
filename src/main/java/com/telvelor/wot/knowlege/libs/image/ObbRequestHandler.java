package com.telvelor.wot.knowlege.libs.image;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.telvelor.wot.knowlege.libs.obb.ObbReader;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbRange;

import java.io.IOException;
import java.util.List;

/**
 * Serves the ObbRange.toUrl() URLs (obb://slice/OFFSET/SIZE) from the expansion file.
 */
public class ObbRequestHandler extends RequestHandler {
    private static Picasso sharedPicasso;
    private final Context context;

    /**
     * One Picasso for the whole app with this handler added, so list adapters that are built
     * again and again don't each start their own threads and memory cache.
     */
    public static Picasso sharedPicasso(Context context) {
        if (sharedPicasso == null) {
            Context appContext = context.getApplicationContext();
            sharedPicasso = new Picasso.Builder(appContext).addRequestHandler(new ObbRequestHandler(appContext)).build();
        }
        return sharedPicasso;
    }

    public ObbRequestHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return data.uri != null && ObbRange.SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        List<String> parts = request.uri.getPathSegments();
        ObbRange range = new ObbRange(Integer.parseInt(parts.get(0)), Integer.parseInt(parts.get(1)));
        return new Result(ObbReader.readSlice(range, context), Picasso.LoadedFrom.DISK);
    }
}
