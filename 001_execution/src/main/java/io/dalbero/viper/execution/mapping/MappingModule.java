/*
 * Guice module that binds one MappingService built from a map of exchange names to symbol-file
 * names.
 */
package io.dalbero.viper.execution.mapping;

import com.google.inject.AbstractModule;

import io.dalbero.zeus.ExchangeId;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class MappingModule extends AbstractModule {

    private Yml yml;
    private Path ymlDir;

    public MappingModule setYml(Yml yml) {
        this.yml = yml;
        return this;
    }

    public MappingModule setYmlDir(Path ymlDir) {
        this.ymlDir = ymlDir;
        return this;
    }

    @Override
    protected void configure() {
        // setYml and setYmlDir must both be called before configure runs. Each file name is
        // resolved against ymlDir, so a relative name points inside that directory and an absolute
        // name is used as it is.
        Map<ExchangeId, Path> paths = new HashMap<>();
        for (Map.Entry<String, String> e : yml.exchange_symbols.entrySet()) {
            paths.put(ExchangeId.of(e.getKey()), ymlDir.resolve(e.getValue()));
        }
        MappingService mappingService = new MappingService(paths);
        bind(MappingService.class).toInstance(mappingService);
    }

    @NotThreadSafe
    public static final class Yml {

        public Map<String, String> exchange_symbols = new HashMap<>();
    }
}
