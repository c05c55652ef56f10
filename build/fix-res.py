"""Rewrites what Debian's aapt (v1) cannot read in an AAR's res folder: resources that need a framework newer
than framework-res.apk, <id> and <macro> tags, a styleable naming one attribute twice or giving a framework attribute a format, percent and unitless dimens, and forward @id references in layouts."""
import glob, os, re, shutil, sys

res = sys.argv[1]
for d in glob.glob(os.path.join(res, '*-v*')):
    m = re.search(r'-v(\d+)', os.path.basename(d))
    if m and int(m.group(1)) > 29:
        shutil.rmtree(d)
files = glob.glob(os.path.join(res, '**', '*.xml'), recursive=True)
text = {f: open(f, encoding='utf-8').read() for f in files}
macros = {}
for f, s in text.items():
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s):
        macros[name] = value.strip()
for f, s in text.items():
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
    for _ in range(3):
        t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'android:lStar="[^"]*"|<attr name="android:lStar"\s*/>', '', t)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    t = re.sub(r'<dimen name="([^"]+)">(\d+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
    t = re.sub(r'<dimen name="([^"]+)">([\d.]+)</dimen>', r'<item name="\1" type="dimen" format="float">\2</item>', t)

    def dedupe(m):
        seen = set()
        def one(a):
            if a.group(1) in seen:
                return ''
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r'\s*<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', one, m.group(0), flags=re.S)
    t = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, t, flags=re.S)
    if os.sep + 'layout' in f:
        t = t.replace('"@id/', '"@+id/')
    if t != s:
        open(f, 'w', encoding='utf-8').write(t)
