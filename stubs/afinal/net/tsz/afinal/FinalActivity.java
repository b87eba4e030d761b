// Stand-in for the afinal library's FinalActivity, written from this app's calls: only the static
// view injection.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalActivity {

    /**
     * Sets every @ViewInject field of the activity's class and its superclasses (up to the android
     * classes) to findViewById(id), and makes a tap on the view call the named click method.
     */
    public static void initInjectedView(final Activity activity) {
        try {
            for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    if (inject == null) {
                        continue;
                    }
                    View view = activity.findViewById(inject.id());
                    field.setAccessible(true);
                    field.set(activity, view);
                    if (view != null && inject.click().length() > 0) {
                        final Method method = activity.getClass().getMethod(inject.click(), View.class);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    method.invoke(activity, v);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
