/*
 * Runnable that calls a named public method on a listener object by reflection, so that a listener
 * call can be packaged and run later.
 */
package com.dalrivik.gamecenter.install;

import java.lang.reflect.Method;

public class ListenerCommand implements Runnable {
	
	private String methodName;
	private Object[] args;
	private Object listener;
	
	public ListenerCommand(Object listener, String methodName, Object[] args) {
		this.listener = listener;
		this.args = args;
		this.methodName = methodName;
	}
	
	@Override
	public void run() {
		try {
			Class<?> clazz = listener.getClass();
			if(args == null || args.length == 0){
				final Method method1 = clazz
						.getMethod(methodName);
				method1.invoke(listener);
			}else{
				Class<?>[] argsTypeClass = new Class[args.length];
				for (int i = 0; i < args.length; i++) {
					// getMethod needs exact parameter types taken from the arguments' runtime
					// classes, so a method declared with primitive, interface or supertype
					// parameters is not found, and a null argument throws.
					argsTypeClass[i] = args[i].getClass();
				}
				final Method method = clazz
						.getMethod(methodName, argsTypeClass);
				method.invoke(listener, args);
			}
		} catch (Exception e) {
			// Reflection failures, such as a missing method or an exception thrown inside the
			// call, are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
