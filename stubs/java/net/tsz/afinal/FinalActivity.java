// Stand-in for the aFinal library's FinalActivity: after the layout is set, fills every
// @ViewInject field with its view and wires the named click handler, if any.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	/**
	 * Only the layout-id form injects here; aFinal's FinalActivity also injects after
	 * setContentView with a View.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	private void injectViews() {
		for (Class<?> cls = getClass(); cls != null && cls != FinalActivity.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				View view = findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				String click = inject.click();
				if (view != null && click != null && click.length() > 0)
					view.setOnClickListener(clickListener(click));
			}
		}
	}

	private View.OnClickListener clickListener(String methodName) {
		final Method method;
		try {
			method = getClass().getMethod(methodName, View.class);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(FinalActivity.this, v);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}
}
