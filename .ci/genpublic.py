#!/usr/bin/env python3
"""Regenerates src/main/res/values/public.xml (pins every resource that exists under res/ to its
value in src/main/java/com/ln/R.java) and src/main/res/values/ids.xml (declares every id of R.java).
Run from the project root. Warns about resources that R.java does not declare."""
import os, re, sys
import xml.etree.ElementTree as ET
R = open('src/main/java/com/ln/R.java', encoding='utf-8').read()
rvals = {}
for m in re.finditer(r'public static final class (\w+)\s*\{(.*?)\n\s*\}', R, re.S):
    t = m.group(1)
    if t == 'styleable':
        continue
    for f in re.finditer(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', m.group(2)):
        rvals[(t, f.group(1))] = f.group(2)
res = 'src/main/res'
os.makedirs(res + '/values', exist_ok=True)
with open(res + '/values/ids.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(rvals, key=lambda k: rvals[k]):
        if t == 'id':
            out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')
found = {}  # (type, rname) -> name as written
tagtype = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer',
           'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'bool': 'bool', 'attr': 'attr',
           'drawable': 'drawable', 'plurals': 'plurals'}
for d in sorted(os.listdir(res)):
    t = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        p = os.path.join(res, d, f)
        if t != 'values':
            n = f.split('.')[0]
            found[(t, n)] = n
            continue
        if f == 'public.xml':
            continue
        for el in ET.parse(p).getroot():
            tag = el.tag
            name = el.get('name')
            if tag == 'item':
                tt = el.get('type')
                if tt and tt != 'id':
                    found[(tt, name)] = name
            elif tag == 'declare-styleable':
                for a in el.iter('attr'):
                    if a.get('name') and ':' not in a.get('name'):
                        found[('attr', a.get('name'))] = a.get('name')
            elif tag in tagtype:
                found[(tagtype[tag], name.replace('.', '_'))] = name
lines = []
for (t, rn), n in sorted(found.items(), key=lambda kv: rvals.get(kv[0], 'z')):
    v = rvals.get((t, rn))
    if v is None:
        print('not in R.java: %s/%s' % (t, n), file=sys.stderr)
        continue
    lines.append('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, v))
for (t, n), v in sorted(rvals.items(), key=lambda kv: kv[1]):
    if t == 'id':
        lines.append('    <public type="id" name="%s" id="%s"/>\n' % (n, v))
with open(res + '/values/public.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(lines) + '</resources>\n')
print('pinned %d resources' % len(lines))
