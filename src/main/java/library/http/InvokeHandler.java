/*
 * Builds one HttpTask per proxied API call by layering annotations in a fixed order: first the
 * interface's, then the method's, then each argument's. At the end the task is wrapped in the
 * method's Hook return type. The static apply step reads annotations that can sit on both the
 * interface and the method. invoke reads the per-parameter annotations, and serialize flattens a
 * bean argument into params. Nothing is kept between calls except the interface class and the
 * adapter given at construction, so each call starts from a fresh task.
 */
package library.http;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import library.http.annotations.Accept;
import library.http.annotations.BaseUrl;
import library.http.annotations.Cache;
import library.http.annotations.CertificatePinner;
import library.http.annotations.ContentType;
import library.http.annotations.Debuggable;
import library.http.annotations.FormUrlEncoded;
import library.http.annotations.Header;
import library.http.annotations.Headers;
import library.http.annotations.Multipart;
import library.http.annotations.Param;
import library.http.annotations.Params;
import library.http.annotations.Part;
import library.http.annotations.Path;
import library.http.annotations.Query;
import library.http.annotations.Ssl;
import library.http.annotations.SslKey;
import library.http.annotations.SslTrust;
import library.http.annotations.Timeout;
import library.http.serializable.Serialize;
import library.http.serializable.SerializeName;
import library.http.serializable.SerializeParams;
import library.http.ssl.SslConfig;

/**
 * Turns each call on an API interface into an HttpTask from the interface's, the method's and the
 * parameters' annotations (method over interface) and returns the method's Hook around it.
 */
class InvokeHandler implements InvocationHandler {

    /**
     * The interface whose own annotations are applied on every call, before those of the called
     * method.
     */
    private final Class<?> apiClass;
    private final HttpAdapter httpAdapter;

    InvokeHandler(Class<?> apiClass, HttpAdapter httpAdapter) {
        this.apiClass = apiClass;
        this.httpAdapter = httpAdapter;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Calls such as equals, hashCode and toString on the proxy are answered by this handler
        // itself and are never turned into requests.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        // A fresh task per call. The interface is applied first, so the method's annotations,
        // applied after it, can set the same values again.
        final HttpTask task = new HttpTask().adapter(httpAdapter);
        apply(task, apiClass);
        apply(task, method);

        // Annotations are indexed like args, so argument i is read only against the annotations on
        // parameter i. A null args array, meaning no parameters, skips the loop.
        final Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            final Object arg = args[i];
            // A Download argument is picked up by its type alone, with or without an annotation,
            // and it may still carry annotations handled below.
            if (arg instanceof Download) {
                task.download((Download) arg);
            }
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Path) {
                    final Path path = (Path) annotation;
                    final String value = String.valueOf(arg);
                    // Replaces the {name} placeholder in the URL already set from the method's
                    // HTTP-method annotation, so this relies on that URL being present. Unless
                    // marked encoded, the value is percent-encoded with slashes kept, so "a b/c"
                    // becomes "a%20b/c".
                    task.url(task.getUrl().replace("{" + path.value() + "}", path.encoded() ? value : Uri.encode(value, "/")));
                } else if (annotation instanceof Query) {
                    final Query query = (Query) annotation;
                    // A Map argument expands into one query entry per map entry, keyed by each
                    // key's string form; the annotation's own name is not used.
                    if (arg instanceof Map) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                            task.query(String.valueOf(entry.getKey()), entry.getValue(), query.encoded());
                        }
                    } else {
                        task.query(query.value(), arg, query.encoded());
                    }
                } else if (annotation instanceof library.http.annotations.Field) {
                    final library.http.annotations.Field field = (library.http.annotations.Field) annotation;
                    task.field(field.value(), arg, field.encoded());
                } else if (annotation instanceof Param) {
                    task.param(((Param) annotation).value(), arg);
                } else if (annotation instanceof Part) {
                    task.part(((Part) annotation).value(), arg);
                } else if (annotation instanceof Header) {
                    task.header(((Header) annotation).value(), arg);
                } else if (annotation instanceof SerializeParams && arg != null) {
                    serialize(task, arg);
                }
            }
        }

        // The first type argument of the generic return type sets both types. For example,
        // Hook<List<User>> gives returnType List<User> and returnClass List. A type variable or
        // wildcard there sets neither.
        final Type returnType = method.getGenericReturnType();
        if (returnType instanceof ParameterizedType) {
            final Type type = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            if (type instanceof Class || type instanceof ParameterizedType) {
                task.returnType(type).returnClass(type instanceof Class ? (Class) type : (Class) ((ParameterizedType) type).getRawType());
            }
        }
        // A Hook return type must declare a constructor that takes the HttpTask; it may be
        // non-public. Without one, getDeclaredConstructor throws. Any other return type receives
        // the task itself, so it must be a type an HttpTask can be assigned to.
        if (Hook.class.isAssignableFrom(method.getReturnType())) {
            final Constructor<?> constructor = method.getReturnType().getDeclaredConstructor(HttpTask.class);
            constructor.setAccessible(true);
            return constructor.newInstance(task);
        }
        return task;
    }

    /**
     * Reads one annotated element, interface or method, into the task in the order getAnnotations
     * returns them. The same call serves both levels, so every task setter used here is called
     * again for the method after the interface.
     */
    private static void apply(HttpTask task, AnnotatedElement element) throws Exception {
        for (Annotation annotation : element.getAnnotations()) {
            // A non-null HttpMethod marks an HTTP-method annotation. Its URL is read reflectively
            // from an element named value, which such an annotation must declare.
            final HttpMethod httpMethod = HttpMethod.valueOf(annotation);
            if (httpMethod != null) {
                task.method(httpMethod).url((String) annotation.annotationType().getMethod("value").invoke(annotation));
            } else if (annotation instanceof BaseUrl) {
                task.baseUrl(((BaseUrl) annotation).value());
            } else if (annotation instanceof FormUrlEncoded) {
                task.formUrlEncoded();
            } else if (annotation instanceof Multipart) {
                task.multipart(((Multipart) annotation).type());
            } else if (annotation instanceof Params) {
                final Params params = (Params) annotation;
                // Keys and values pair by index, and the longer array's extra items are dropped.
                // For example, key {a, b} with value {1} adds only a=1.
                for (int i = 0; i < Math.min(params.key().length, params.value().length); i++) {
                    task.param(params.key()[i], params.value()[i]);
                }
            } else if (annotation instanceof Headers) {
                final Headers headers = (Headers) annotation;
                for (int i = 0; i < Math.min(headers.key().length, headers.value().length); i++) {
                    task.header(headers.key()[i], headers.value()[i]);
                }
            } else if (annotation instanceof Accept) {
                task.header("Accept", ((Accept) annotation).value());
            } else if (annotation instanceof ContentType) {
                task.header("Content-Type", ((ContentType) annotation).value());
            } else if (annotation instanceof Cache) {
                task.cache(((Cache) annotation).value());
            } else if (annotation instanceof Timeout) {
                final Timeout timeout = (Timeout) annotation;
                task.timeout(timeout.connect(), timeout.read(), timeout.write());
            } else if (annotation instanceof library.http.annotations.Proxy) {
                // The proxy is rebuilt from the element, so an annotation with an empty host or a
                // port outside 0..65535 sets a null proxy.
                task.proxy(HttpUtils.getProxy(element));
            } else if (annotation instanceof Debuggable) {
                task.debuggable(((Debuggable) annotation).value());
            } else if (annotation instanceof CertificatePinner) {
                final CertificatePinner pinner = (CertificatePinner) annotation;
                task.certificatePinner(pinner.pattern(), pinner.pins());
            } else if (annotation instanceof Ssl) {
                // Ssl, SslKey and SslTrust each start from the task's existing SslConfig when
                // there is one. Several of them across the interface and the method therefore go
                // into one config rather than each starting a new one.
                task.sslConfig(sslConfig(task).ssl(((Ssl) annotation).value()));
            } else if (annotation instanceof SslKey) {
                final SslKey key = (SslKey) annotation;
                // A non-zero id selects a resource; zero falls back to the path.
                task.sslConfig(sslConfig(task).sslKey(key.id() != 0 ? key.id() : key.path(), key.pwd(), key.keyType(), key.managerType()));
            } else if (annotation instanceof SslTrust) {
                final SslTrust trust = (SslTrust) annotation;
                task.sslConfig(sslConfig(task).sslTrust(trust.id() != 0 ? trust.id() : trust.path(), trust.pwd(), trust.keyType(), trust.managerType()));
            }
        }
    }

    private static SslConfig sslConfig(HttpTask task) {
        return task.getSslConfig() != null ? task.getSslConfig() : new SslConfig();
    }

    /**
     * A bean's values as params: the map its Serialize method returns, else its instance fields
     * under their SerializeName (or own) names.
     */
    private static void serialize(HttpTask task, Object bean) throws Exception {
        // getMethods covers public methods, inherited ones included. The first annotated method
        // with no parameters wins, and its map's entries become params with string keys. Returning
        // here keeps the fields from also being added.
        for (Method method : bean.getClass().getMethods()) {
            if (method.isAnnotationPresent(Serialize.class) && method.getParameterTypes().length == 0) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) method.invoke(bean)).entrySet()) {
                    task.param(String.valueOf(entry.getKey()), entry.getValue());
                }
                return;
            }
        }
        // Walks from the bean's class up through its superclasses, stopping before Object, so
        // inherited fields are included. A field name declared again in a subclass is passed to
        // param once per declaration.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static and transient fields are left out. Synthetic ones are skipped too, such
                // as an inner class's hidden reference to its outer instance.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                // Opens private fields for reading. A null field value is passed on as null.
                field.setAccessible(true);
                final SerializeName name = field.getAnnotation(SerializeName.class);
                // An empty SerializeName value falls back to the field name.
                task.param(name != null && !TextUtils.isEmpty(name.value()) ? name.value() : field.getName(), field.get(bean));
            }
        }
    }

}
