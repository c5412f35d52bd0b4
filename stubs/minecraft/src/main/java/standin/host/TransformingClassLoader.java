// The host's class loader (as Forge's mod launcher has one): child-first over the classpath, every
// game and mod class passed through the Mixin transformer before it is defined.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.Enumeration;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.", "com.google.", "standin.host."
    };

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    TransformingClassLoader(URL[] urls, ClassLoader parent, IMixinTransformer transformer) {
        super(urls, parent);
        this.transformer = transformer;
    }

    /**
     * Lookup is child-first, unlike the standard parent-first delegation of ClassLoader. Outside
     * the listed prefixes, a class found on this loader's URLs is defined here even when the
     * parent could load it too.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                String path = name.replace('.', '/') + ".class";
                URL url = findResource(path);
                if (url == null) {
                    return super.loadClass(name, resolve);
                }
                loaded = define(name, url, path);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private Class<?> define(String name, URL url, String path) throws ClassNotFoundException {
        try {
            byte[] bytes;
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            }
            bytes = this.transformer.transformClassBytes(name, name, bytes);
            int dot = name.lastIndexOf('.');
            if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
                definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
            }
            URL root = "jar".equals(url.getProtocol())
                ? ((JarURLConnection) url.openConnection()).getJarFileURL()
                : new URL(url.toString().substring(0, url.toString().length() - path.length()));
            return defineClass(name, bytes, 0, bytes.length, new CodeSource(root, (CodeSigner[]) null));
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** Resources come from this loader's own classpath, so each is found once. */
    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }

    /**
     * Only this loader's own matches are returned, unlike ClassLoader.getResources, which also
     * includes the parent's resources.
     */
    @Override
    public Enumeration<URL> getResources(String name) {
        try {
            return findResources(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
