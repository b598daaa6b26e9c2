package com.sylador.arcmutate.history.yaml;

import org.pitest.mutationtest.DetectionStatus;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * A Yaml that writes the history beans as plain maps, with no class tags, and reads them back as
 * the type it is asked for.
 */
final class ConfigureYaml {

  private ConfigureYaml() {
  }

  static Yaml configure() {
    final DumperOptions options = new DumperOptions();
    final Representer representer = new Representer(options);
    for (final Class<?> bean : new Class<?>[] { Results.class, SourceFile.class, SourceClass.class, Mutant.class,
                                                ClassPathEntry.class }) {
      representer.addClassTag(bean, Tag.MAP);
    }
    representer.addClassTag(DetectionStatus.class, Tag.STR);
    return new Yaml(new Constructor(new LoaderOptions()), representer, options);
  }

}
