// Runs in phase `initialize` (gmavenplus), after Maven has resolved every dependency.
// 1. Puts each AAR's classes.jar on the class paths (Maven resolves AARs but adds none).
// 2. Builds the Kotlin/Java source roots: src/main/java less the files that
//    build-excluded-sources.txt names (first-commit files that don't compile yet), and stubs/.
// 3. Runs Debian's aapt to make R.java and the resource apk, and tells Robolectric about them.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.nio.file.Files
import java.nio.file.Path

def base = project.basedir
def prop = { String key -> session.userProperties[key] ?: project.properties[key] }
def target = new File(project.build.directory)
target.mkdirs()

// 1. AARs
def aarRes = []
def aarPackages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        new java.util.zip.ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(e).bytes
            }
        }
        // Debian's aapt reads neither <id name=".."/> nor the API-31 attribute android:lStar.
        def values = new File(dir, 'res/values/values.xml')
        if (values.exists()) {
            def text = values.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            if (text.contains('android:lStar')) {
                text = text.replace('android:lStar', 'lStar')
                if (!text.contains('<attr format="float" name="lStar"/>')) {
                    text = text.replace('<resources>', '<resources><attr format="float" name="lStar"/>')
                }
            }
            values.text = text
        }
    }
    def jar = new File(dir, 'classes.jar')
    a.file = jar.exists() ? jar : a.file
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.language = 'java'
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (res.exists() && res.list().length > 0 && manifest.exists()) {
        aarRes << res
        def pkg = (manifest.text =~ /package="([^"]+)"/)
        if (pkg.find()) aarPackages << pkg.group(1)
    }
}

// 2. Sources
def excluded = prop('all.sources') == 'true' ? [] as Set :
        new File(prop('excluded.sources')).readLines()
                .collect { it.trim() }.findAll { it && !it.startsWith('#') } as Set
def srcRoot = new File(base, 'src/main/java').toPath()
project.compileSourceRoots.clear()
Files.walk(srcRoot).filter { Files.isRegularFile(it) }.sorted().each { Path p ->
    if (!excluded.contains(base.toPath().relativize(p).toString())) project.addCompileSourceRoot(p.toString())
}
project.addCompileSourceRoot(new File(base, 'stubs').path)
def testRoot = new File(base, 'src/test/java').toPath()
project.testCompileSourceRoots.clear()
if (Files.exists(testRoot)) Files.walk(testRoot).filter { Files.isRegularFile(it) }.sorted().each { Path p ->
    if (!excluded.contains(base.toPath().relativize(p).toString())) project.addTestCompileSourceRoot(p.toString())
}
project.addTestCompileSourceRoot(new File(base, 'example').path)

// 3. Resources
def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--non-constant-id', '--auto-add-overlay',
           '-M', manifest.path, '-I', prop('framework.res'),
           '-J', rDir.path, '-F', apk.path, '-S', new File(base, 'src/main/res').path]
aarRes.each { cmd += ['-S', it.path] }
if (aarPackages) cmd += ['--extra-packages', aarPackages.join(':')]
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n$out\n$err")
project.addCompileSourceRoot(rDir.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\n" +
        "android_resource_apk=${apk.path}\n" +
        "android_custom_package=com.drabenex.admob\n"
