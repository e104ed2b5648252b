#!/usr/bin/env python3
"""Cuts each library's R.java (made by aapt --extra-packages, which writes every resource of the app's
table into every package) down to the symbols listed in that library's R.txt, so the build compiles
tens of kilobytes of R instead of tens of megabytes. Ids stay as aapt gave them.
Usage: trim_r.py <generated r dir> <aar-res dir>"""
import os, re, sys

rdir, resdir = sys.argv[1], sys.argv[2]
wanted = {}
for name in os.listdir(resdir):
    d = os.path.join(resdir, name)
    manifest, rtxt = os.path.join(d, 'AndroidManifest.xml'), os.path.join(d, 'R.txt')
    if not (os.path.isfile(manifest) and os.path.isfile(rtxt)):
        continue
    m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
    if not m:
        continue
    syms = wanted.setdefault(m.group(1), set())
    for line in open(rtxt, encoding='utf-8'):
        parts = line.split()
        if len(parts) >= 3:
            syms.add((parts[1], parts[2]))

field = re.compile(r'public static final int(?:\[\])? (\w+)\s*=')
for pkg, syms in wanted.items():
    path = os.path.join(rdir, *pkg.split('.'), 'R.java')
    if not os.path.isfile(path):
        continue
    text = re.sub(r'/\*.*?\*/', '', open(path, encoding='utf-8').read(), flags=re.S)
    out, cls, decl = [], None, None
    for line in text.splitlines():
        m = re.match(r'\s*public static final class (\w+) \{', line)
        if m:
            cls = m.group(1)
            out.append(line)
            continue
        if decl is not None:
            decl.append(line)
            if ';' in line:
                if keep:
                    out.extend(decl)
                decl = None
            continue
        m = field.search(line)
        if m:
            keep = (cls, m.group(1)) in syms
            if ';' in line:
                if keep:
                    out.append(line)
            else:
                decl = [line]
            continue
        if line.strip():
            out.append(line)
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(out) + '\n')
