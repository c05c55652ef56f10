"""Puts back into R the framework attributes that build/fix-res.py took out of the AARs' styleables because
Debian's framework-res.apk (API 29) does not know them; library code reads their indices (androidx.core reads
ColorStateListItem_android_lStar). Each is inserted with its real id, in id order, and later indices move up."""
import re, sys

NEWER = {'ColorStateListItem': [('lStar', 0x01010647)]}  # android.R.attr.lStar (API 31)

path = sys.argv[1]
src = open(path, encoding='utf-8').read()
for styleable, attrs in NEWER.items():
    m = re.search(r'(public static final int\[\] %s = \{)([^}]*)(\};)' % styleable, src)
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    for name, attr_id in attrs:
        pos = sum(1 for i in ids if i < attr_id)
        ids.insert(pos, attr_id)
        src = re.sub(r'(public static final int %s_\w+ = )(\d+);' % styleable,
                     lambda f: f.group(1) + str(int(f.group(2)) + (int(f.group(2)) >= pos)) + ';', src)
        src = src.replace(m.group(0), m.group(1) + ', '.join('0x%08x' % i for i in ids) + m.group(3), 1)
        src = src.replace('public static final int[] %s = {' % styleable,
                          'public static final int %s_android_%s = %d;\n        public static final int[] %s = {'
                          % (styleable, name, pos, styleable), 1)
open(path, 'w', encoding='utf-8').write(src)
