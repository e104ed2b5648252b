#!/usr/bin/env python3
# git merge driver for build-excludes.txt: %O %A %B -> writes %A.
# A path stays listed only if both sides still list it; a path newly added by either side stays.
import sys
def read(p):
    head=[]; ent={}
    for l in open(p, encoding='utf-8'):
        if not l.strip() or l.lstrip().startswith('#'):
            head.append(l); continue
        ent[l.split()[0]]=l if l.endswith('\n') else l+'\n'
    return head, ent
_, base=read(sys.argv[1]); head, ours=read(sys.argv[2]); _, theirs=read(sys.argv[3])
keep={}
for k in set(ours)|set(theirs):
    # Both list it: keep the side whose reason changed from the base (a refreshed reason wins).
    if k in ours and k in theirs: keep[k]=theirs[k] if ours[k]==base.get(k) else ours[k]
    elif k not in base: keep[k]=ours.get(k) or theirs.get(k)
with open(sys.argv[2],'w',encoding='utf-8') as f:
    f.writelines(head); f.writelines(keep[k] for k in sorted(keep))
