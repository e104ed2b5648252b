#!/usr/bin/env python3
"""Brings excluded files into the build where they compile, and leaves out those that don't.

Run from the checkout root:  python3 build/fixpoint.py [--try PREFIX ...] [--all]
  --try PREFIX  first take every listed path that starts with PREFIX off the list (so it is tried again)
  --all         try every listed path whose reason starts with 'needs' or is a compiler message
Then it compiles (mvn -o process-classes) again and again, putting each file that has an error back
on the list with the first missing names as its reason, until the build is clean.
Entries whose reason says 'library provides' or starts with 'kept out:' are never tried.
"""
import re, subprocess, sys, os, collections
args=sys.argv[1:]
prefixes=[]; tryall='--all' in args
if '--try' in args:
    i=args.index('--try'); prefixes=[a for a in args[i+1:] if not a.startswith('--')]
env=dict(os.environ); env.setdefault('MAVEN_OPTS','-Xmx4g -Xss4m')
HEAD='# Files under src/main/java left out of the build: one path a line, then why. The list only shrinks.\n'
def read():
    ent={}
    for l in open('build-excludes.txt',encoding='utf-8'):
        if l.strip() and not l.lstrip().startswith('#'):
            ent[l.split()[0]]=l.rstrip('\n').split(None,1)[1] if len(l.split())>1 else ''
    return ent
def write(ent):
    with open('build-excludes.txt','w',encoding='utf-8') as f:
        f.write(HEAD)
        for k in sorted(ent): f.write(f'{k}\t{ent[k]}\n')
def permanent(reason): return 'library provides' in reason or reason.startswith('kept out:')
ent=read()
for k in list(ent):
    if permanent(ent[k]): continue
    if (prefixes and any(k.startswith(p) for p in prefixes)) or tryall:
        del ent[k]
write(ent)
for it in range(60):
    r=subprocess.run(['mvn','-B','-o','process-classes'],capture_output=True,text=True,env=env)
    log=r.stdout+r.stderr
    open('target/fixpoint-last.log','w').write(log)
    errs=collections.defaultdict(list)
    for m in re.finditer(r'^\[ERROR\] file:///\S*?/target/stage-src/(\S+?\.(?:kt|java)):\d+:\d+ (.*)$',log,re.M):
        errs[m.group(1)].append(m.group(2))
    lines=log.splitlines()
    for i,l in enumerate(lines):
        m=re.search(r'\[javac\] /\S*?/target/stage-src/(\S+?\.java):\d+: error: (.*)$',l)
        if m:
            msg=m.group(2)
            for j in range(i+1,min(i+5,len(lines))):
                s=re.search(r'symbol:\s+\w+ (\S+)',lines[j])
                if s: msg=f'needs {s.group(1)} (not yet written)'; break
            errs[m.group(1)].append(msg)
    print(f'round {it}: files with errors: {len(errs)}',flush=True)
    if not errs:
        if r.returncode!=0: print('build failed with no file errors: see target/fixpoint-last.log'); sys.exit(1)
        break
    ent=read()
    for path,msgs in errs.items():
        unres=[]
        for m in msgs:
            u=re.search(r"Unresolved reference '([^']+)'",m)
            if u: unres.append(u.group(1))
            n=re.match(r'needs (\S+) \(not yet written\)',m)
            if n: unres.append(n.group(1))
        reason=('needs '+', '.join(list(dict.fromkeys(unres))[:3])+' (not yet written)') if unres else msgs[0][:160]
        ent[path]=reason
    write(ent)
print('clean')
