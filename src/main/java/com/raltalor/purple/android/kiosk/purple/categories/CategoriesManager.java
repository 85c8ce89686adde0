/*
 * Loads the kiosk categories from a file named categories.xml, found through the FontLoader's
 * getFontFile, and parses it with the Simple XML Serializer. The result is returned as a
 * CategoriesResult. When the file is missing, both parts of the result are null. When reading or
 * parsing fails, the error is reported and then turned into a result that carries the Throwable,
 * so the Single delivers a value instead of an error. The work runs only when the Single is
 * subscribed, on whatever scheduler the caller chooses.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.errors.ErrorReporter;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.Callable;

import org.simpleframework.xml.Serializer;

public class CategoriesManager
{
    private final FontLoader appResourcesManager;
    private final Serializer serializer;
    private final ErrorReporter errorReporter;

    public CategoriesManager(final FontLoader appResourcesManager, final Serializer serializer,
        final ErrorReporter errorReporter)
    {
        this.appResourcesManager = appResourcesManager;
        this.serializer = serializer;
        this.errorReporter = errorReporter;
    }

    public final Single<CategoriesResult> getCategories()
    {
        return Single.fromCallable(new Callable<CategoriesResult>()
        {
            @Override
            public CategoriesResult call() throws Exception
            {
                final File file = appResourcesManager.getFontFile("categories.xml");
                // isFile is false both for a missing path and for a directory, and either case
                // yields an empty result rather than an exception.
                return file != null && file.isFile()
                    ? new CategoriesResult(serializer.read(Categories.class, file), null)
                    : new CategoriesResult(null, null);
            }
        }).doOnError(new Consumer<Throwable>()
        {
            @Override
            public void accept(final Throwable e)
            {
                // doOnError comes before onErrorReturn, so the original exception is reported
                // before ErrorResultMapper swallows it.
                errorReporter.report(new ErrorReporter.ResourceLoadError("categories.xml", e));
            }
        }).onErrorReturn(ErrorResultMapper.INSTANCE);
    }
}
